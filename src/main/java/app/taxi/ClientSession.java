/*
 * Keeps the signed-in client's profile, bonus counters, e-mail, default card id and promo flag in
 * one lazily created, process-wide instance. loadFromPreferences and saveToPreferences move all of
 * it to and from SharedPreferences under fixed keys, so a key added to one must be added to the
 * other. saveToDefaultPreferences and setEmail with save set read the stored context, so
 * setContext must run before them.
 */
package app.taxi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import util.StringUtils;

public class ClientSession {
	
	// information about client
	String phone = "";
	
	String clientUid = "";
	int clientId;
	long clientHash; // HASH
	
	public int bonusAccrued;
	public int bonusRedeemed;
	public int bonusFrozen;
	int bonusActive;
	
	private String email;
	private String defaultCardId;
	
	private boolean pcAllowed;
	
	private String phoneInput;
	

	String referralCode = "";	
	String surname = "";
	String name = "";
	String patronymic = "";
	
	Context context;
	
	// singletone staff
	static Object lock = new Object();
	static ClientSession instance;
	private ClientSession(){}
	
	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized ClientSession getInstance(){
		if(instance == null){
			instance = new ClientSession();
		}
		return instance;
	}

	public static ClientSession getSession() { return getInstance(); }
	
	
	// getters and setters methods
	public void setClientId(int id){ this.clientId = id; }
	public void setPhoneInput(String phone) {this.phoneInput = phone;}
	public void setName(String name) { this.name = name; }
	public void setPatronymic(String patronymic) {this.patronymic = patronymic; }
	public void setPhone(String phone) {this.phone = phone; }
	public void setReferralCode(String referralCode) { this.referralCode = referralCode; }
	public void setSurname(String surname) { this.surname = surname; }
	public void setClientUid(String uid) { this.clientUid = uid; }


	
	/**
	 * Replaces all four counters and returns true only if any differs; with stored (10, 5, 0, 0),
	 * passing the same values returns false and writes nothing, while (12, 5, 0, 0) returns true.
	 */
	public boolean updateBonuses(int ac, int a, int r, int fa) {
		boolean res = bonusAccrued != ac || bonusActive != a || bonusRedeemed != r || bonusFrozen != fa;
		if(res) {
			this.bonusAccrued = ac;
			this.bonusActive = a;
			this.bonusRedeemed = r;
			this.bonusFrozen = fa;
		}
		return res;
	}

	public int getBonusActive() { return bonusActive; }
	public String getDefaultCardId() { return defaultCardId; }
	public String getEmail() { return email; }
	/**
	 * Joins the non-blank parts with single spaces, so surname "Smith", a blank name and
	 * patronymic "Lee" give "Smith Lee"; all blank gives an empty string.
	 */
	public String getFullName() {
		StringBuilder buf = new StringBuilder();
		boolean has = false;
		if(!StringUtils.isBlank(surname)){
			buf.append(surname);
			has = true;
		}
		if(!StringUtils.isBlank(name)){
			if(has) buf.append(" ");
			has = true;
			buf.append(name);
		}
		if(!StringUtils.isBlank(patronymic)){
			if(has) buf.append(" ");
			has = true;
			buf.append(patronymic);
		}
		return buf.toString();
	}
	public long getClientHash() { return clientHash; }
	public int getClientId() { return clientId; }
	public String getPhoneInput() { return phoneInput; }
	public String getName() { return name; }
	public String getPhone() { return phone; }
	// Despite its name, returns the phone, as getPhone does; the patronymic is read only by getFullName.
	public String getPatronymic() { return phone; }
	/** The bonus points the client can spend. */
	public int getBonuses() { return bonusAccrued; }
	public int getBonusBalance() { return bonusAccrued; }
	public String getSurname() { return surname; }
	public String getClientUid() { return clientUid; }

	public void setBonuses(int ac, int a, int r, int fa) {
		bonusAccrued = ac;
		bonusActive = a;
		bonusRedeemed = r;
		bonusFrozen = fa;
	}
	
	public void updateClient(long hash, int id, String uid, String phone, String code, String name, String surname, String patronymic) {
		// The uid is only filled while blank, so a registered client keeps its uid; every other
		// field is overwritten with whatever is passed, null included.
		if(StringUtils.isBlank(clientUid)) { clientUid = uid; }
		clientId = id; 
		clientHash = hash;
		this.name = name; 
		this.surname = surname; 
		this.patronymic = patronymic;
		this.phone = phone; 
		this.referralCode = code;
	}
	public boolean isPcAllowed() { return pcAllowed; }
	public boolean isPromoAvailable() { return pcAllowed; }
	
	/**
	 * Пользователь не зарегестрирован, если не утановлен clientUid.
	 */
	public boolean isRegistered(){
		return !StringUtils.isBlank(getClientUid());
	}
	
	public void load(Context context, SharedPreferences pref) { loadFromPreferences(context, pref); }

	public void loadFromPreferences(Context context, SharedPreferences pref) {
		// Each missing key falls back to an empty string, 0 or false.
		setClientUid(pref.getString("client_uid", ""));
		setClientId(pref.getInt("client_id", 0));
		setPhone(pref.getString("client_phone", ""));
		setPhoneInput(pref.getString("client_phone_input", ""));
		// false keeps loading from writing the e-mail straight back to preferences.
		setEmail(pref.getString("client_email", ""), false);
		setClientHash(pref.getLong("client_hash", 0));
		setName(pref.getString("client_name", ""));
		setSurname(pref.getString("client_surname", ""));
		setPatronymic(pref.getString("client_patronymic", ""));
		setReferralCode(pref.getString("client_referal_code", ""));
		setDefaultCardId(pref.getString("defcard_id", ""));
		
		bonusAccrued = pref.getInt("b_ac", 0);
		bonusActive = pref.getInt("b_a", 0);
		bonusRedeemed = pref.getInt("b_r", 0);
		bonusFrozen = pref.getInt("b_fa", 0);
		
		this.pcAllowed = pref.getBoolean("pc_a", false);
		
	}
	
	public void clear() {
		updateClient(0, 0, "", "", "", "", "", "");
		// Needed because updateClient ignores the blank uid while one is set; pcAllowed and
		// phoneInput are left as they are.
		clientUid = "";
		setBonuses(0, 0, 0, 0);
		setDefaultCardId("");
		email = "";
	}
	
	public void saveToDefaultPreferences() {
		saveToPreferences(context, PreferenceManager.getDefaultSharedPreferences(context));
	}

	public void saveToPreferences(Context context, SharedPreferences pref) {
		// All keys go in one edit, and commit writes them synchronously before returning.
		pref.edit()
			.putString("client_uid", clientUid)
			.putInt("client_id", clientId)
			.putString("client_phone", phone)
			.putString("client_phone_input", phoneInput)
			.putString("client_email", email)
			
			.putLong("client_hash", clientHash)
			.putString("client_name", name)
			.putString("client_surname", surname)
			.putString("client_patronymic", patronymic)
			.putString("client_referal_code", referralCode)
			.putInt("b_ac", bonusAccrued)
			.putInt("b_a", bonusActive)
			.putInt("b_r", bonusRedeemed)
			.putInt("b_fa", bonusFrozen)
			
			.putBoolean("pc_a", pcAllowed)
			
			.putString("defcard_id", defaultCardId)
			
			
	        .commit();
		
	}

	public void setPcAllowed(boolean allowed) { pcAllowed = allowed; }
	public void setContext(Context context) { this.context = context; }
	public void setDefaultCardId(String id) { this.defaultCardId = id; }
	
	public void setEmail(String email, Boolean save) { 
		this.email = email;
		// When save is set, only the e-mail key is committed, to the default preferences of the
		// stored context.
		if(save) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString("client_email", email).commit();
		}
	}
	public void setClientHash(long hash) { this.clientHash = hash; }
}
