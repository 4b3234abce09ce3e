/*
 * Keeps the app's shared working state in one lazily created instance: the loaded dictionaries,
 * the active dictionary or dictionaries, a string of dictionary ids, and the general, learning and
 * test configurations. A separate static table maps language ids to flag ids; Add fills it and
 * getFlagId reads it.
 */
package net.dallafen.momemofree.data;

import java.util.Hashtable;

public class Running {
	
	/**
	 * Shared by all callers whatever the instance, and as a Hashtable it rejects null keys and
	 * values.
	 */
	public static Hashtable LanFlagMap = new Hashtable();

	static void Add(Integer lanId, Integer flagId){		
		LanFlagMap.put(lanId, flagId);		
	}

	
	// Fields
	private Dict[] dicts_ = new Dict[] {};
	private Dict dictActive_ = new Dict();
	private Dict[] dictsActive_ = new Dict[] {};
	private String dictids_ = "";
	
	private Config config_ = new Config();
	private ConfigLearn configlearn_ = new ConfigLearn();
	private ConfigTest configtest_ = new ConfigTest();
	
    // instance
    private static Running instance = null;
			
	
	/**
	 * The instance is created on the first call and reused afterwards, and init runs only at that
	 * moment.
	 */
	public static Running getInstance(){
		if(instance == null){
			init();
					
			// Create instance
			instance = new Running();
		}
		
		return instance;		
	}
	
	static void init(){
	}
	
	public void setDicts(Dict[] dicts){
    	dicts_ = dicts;
    }

    public Dict[] getDicts(){
    	return dicts_;
    }
    
	public void setDictActive(Dict dictActive){
    	dictActive_ = dictActive;
    }

    public Dict getDictActive(){
    	return dictActive_;
    }    

	public void setDictsActive(Dict[] dictsActive){
    	dictsActive_ = dictsActive;
    }

    public Dict[] getDictsActive(){
    	return dictsActive_;
    }
	
    public void setDictIds(String dictids){
    	dictids_ = dictids;
    }

    public String getDictIds(){
    	return dictids_;
    }

	public Config getConfig() {
		return config_;
	}
	
	public void setConfig(Config config) {
		this.config_ = config;
	}

	
	public ConfigLearn getConfigLearn() {
		return configlearn_;
	}

	public void setConfigLearn(ConfigLearn configLearn) {
		this.configlearn_ = configLearn;
	}
	
	public ConfigTest getConfigTest() {
		return configtest_;
	}

	public void setConfigTest(ConfigTest configTest) {
		this.configtest_ = configTest;
	}

	public int getFlagId(int lanId){
		// The language id must first be registered through Add, because a missing key yields null
		// and unboxing that null throws a NullPointerException.
		return (Integer) LanFlagMap.get(new Integer(lanId));				
	}
	
}
