/*
 * Reads hakgwa, subject and prof lists from a local SQLite file opened read-only. Each list method
 * fetches an SQL string and an @-separated list of binding tokens from AppConfig.configStore,
 * turns the tokens into values through buildQueryParams using the session's user profile and the
 * search text, runs the query and maps each row into a HashMap. open must come before any list
 * method; errors are logged and the rows gathered so far, usually none, are returned.
 */
package app.data;

import app.AppConfig;
import app.Session;
import app.univ.UnivInfo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHelper {
	private static final String TAG = "[DatabaseHelper]";
	private final Context context;
	private SQLiteDatabase database;

	private String databasePath;
	public final String databaseName = "sqlite.db";

	public DatabaseHelper(Context context, String databasePath) {
		this.context = context;
		this.databasePath = databasePath;
	}

	/**
	 * Builds the selection arguments for rawQuery by replacing each token with a value chosen by
	 * type; getHakgwaList passes 2, getProfList 3 and the subject methods 1. The result keeps
	 * token order, which must match the query's ? placeholders because rawQuery binds by position.
	 */
	private String[] buildQueryParams(int type, String query, String[] paramString,
			String type_like) {

		// 사용자가 이용하는 대학교정보 가져오기
		UnivInfo up = Session.getInstance().getUserProfile();
		String type_SbjtType = up.getLogoUrl();
		String type_HakgwaType = up.getSummary();
		String type_ProfType = up.getUnivName();
		String studProf = up.getStudProf();
		String studHakgwa = up.getStudHakgwa();

		String[] rtnVal = null;

		AppConfig.logger.debug("hee",
				"================== debug query & parameter ============================== start");
		AppConfig.logger.debug("hee", query);

		int i = 0;
		// A null token list, which callers pass when the binding text is empty, yields a
		// zero-length array so the query runs with no bound values.
		if(paramString == null) {
			rtnVal = new String[0];
		}
		else {
			rtnVal = new String[paramString.length];

			for (i = 0; i < rtnVal.length; i++) {
				// A token the current type does not recognise leaves null at its position, and a
				// type other than 1, 2 or 3 leaves every position null. Example: type 2 with
				// tokens STUD_HAKGWA and LIKE and search "%" gives {studHakgwa, "%"}.
				if(type == 1)
				{
					// Under type 1, LIKE, HAKGWA_CODE and PROF_CODE all bind the search text; only
					// SBJT_TYPE comes from the profile, via getLogoUrl.
					if ("SBJT_TYPE".equals(paramString[i])) {
						rtnVal[i] = type_SbjtType;
					} else if ("LIKE".equals(paramString[i])) {
						rtnVal[i] = type_like;
					} else if ("HAKGWA_CODE".equals(paramString[i])) {
						rtnVal[i] = type_like;
					} else if ("PROF_CODE".equals(paramString[i])) {
						rtnVal[i] = type_like;
					}

					AppConfig.logger.debug("hee","과목테이블"
							+" || " +(i+1)+ "번째값= " +rtnVal[i]
									+" || type="	+paramString[i]
											+" || find=" +type_like);
				}
				else if(type == 2)
				{
					if ("STUD_HAKGWA".equals(paramString[i])) {
						rtnVal[i] = studHakgwa;
					} else if ("HAKGWA_TYPE".equals(paramString[i])) {
						rtnVal[i] = type_HakgwaType;
					} else if ("HAKGWA_CODE".equals(paramString[i])) {
						rtnVal[i] = type_like;
					}else if ("LIKE".equals(paramString[i])) {
						rtnVal[i] = type_like;
					}

					AppConfig.logger.debug("hee","학과테이블"
							+" || " +(i+1)+ "번째값=" +rtnVal[i]
									+" || type="	+paramString[i]
											+" || find=" +type_like);
				}
				else if(type== 3)
				{
					// Under type 3, PROF_TYPE binds the profile's getUnivName value and STUD_PROF
					// its getStudProf value.
					if ("PROF_TYPE".equals(paramString[i])) {
						rtnVal[i] = type_ProfType;
					} else if ("STUD_PROF".equals(paramString[i])) {
						rtnVal[i] = studProf;
					} else if ("LIKE".equals(paramString[i])) {
						rtnVal[i] = type_like;
					}
					AppConfig.logger.debug("hee","교수테이블"
							+" || " +(i+1)+ "번째값= " +rtnVal[i] + " || type="
									+paramString[i] +" || find=" +type_like);
				}

			} // end for



		}

		AppConfig.logger.debug("hee",
				"================== debug query & parameter ============================== end");

		return rtnVal;
	}

	/**
	 * Does nothing when open was never called, because database is still null.
	 */
	public void close() {
		Log.d(TAG, "close");
		if (database != null)
			database.close();

	}

	/**
	 * Returns this so construction and opening can chain; without this call database stays null,
	 * rawQuery throws, the list methods catch it and return an empty list.
	 */
	public DatabaseHelper open() {
		Log.d(TAG, "open");
		database = SQLiteDatabase.openDatabase(this.databasePath, null,
				SQLiteDatabase.OPEN_READONLY);

		return this;
	}

	public List getHakgwaList(String type_like) {
		List hakgwalist = new ArrayList();

		try {
			// The query and its tokens are read under two keys; the tokens must name, in order,
			// the values for the query's ? placeholders.
			String query = AppConfig.configStore.getText("selectHakgwaAll");
			String queryBinding = AppConfig.configStore.getText("selectHakgwaAllBinding");
			String[] bindingParams = null;

			if ("".equals(queryBinding) == false) {
				bindingParams = queryBinding.split("@");
			}

			// An empty or null search becomes %, which as a LIKE pattern matches any text.
			if(type_like == null || "".equals(type_like))
			{
				type_like = "%";
			}

			String[] sqlParams = buildQueryParams(2, query, bindingParams, type_like);

			Cursor cursor = database.rawQuery(query, sqlParams);

			// The cursor starts before the first row and each pass moves one row forward, so
			// getCount passes visit every row once. Columns are read by position, so the query
			// must return at least six columns in this order.
			for (int i = 0; cursor.getCount() > i; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				cursor.moveToNext();
				item.put("code", cursor.getString(0));
				item.put("code_disp", cursor.getString(1));
				item.put("name", cursor.getString(2));
				item.put("fgcolor", cursor.getString(3));
				item.put("bgcolor", cursor.getString(4));
				item.put("skip_subject", cursor.getString(5));
				hakgwalist.add(item);
			}
			cursor.close();

		} catch (Exception e) {
			AppConfig.logger.debug("hee", e.getMessage());
		}

		return hakgwalist;
	}

	public List getSubjectList(String type_like) {
		String type_SbjtType = Session.getInstance().getUserProfile().getLogoUrl();
		List sbjtlist = new ArrayList();
		try {

		String query = AppConfig.configStore.getText("selectSbjtAll");
		// The tokens come from selectSbjtFindBinding while the SQL comes from selectSbjtAll, so
		// the two entries must agree on placeholder count and order.
		String queryBinding = AppConfig.configStore.getText("selectSbjtFindBinding");
		String[] bindingParams = null;

		if ("".equals(queryBinding) == false) {
			bindingParams = queryBinding.split("@");
		}

		if(type_like == null || "".equals(type_like))
		{
			type_like = "%";
		}

		String[] sqlParams = buildQueryParams(1, query, bindingParams, type_like);

		Cursor cursor = database.rawQuery(query, sqlParams);

		// Only five columns are mapped here, so these rows carry no skip_subject key, unlike the
		// hakgwa and prof rows.
		for (int i = 0; cursor.getCount() > i; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			cursor.moveToNext();
			item.put("code", cursor.getString(0));
			item.put("code_disp", cursor.getString(1));
			item.put("name", cursor.getString(2));
			item.put("fgcolor", cursor.getString(3));
			item.put("bgcolor", cursor.getString(4));
			sbjtlist.add(item);
		}
		cursor.close();
		} catch (Exception e) {
			AppConfig.logger.debug("hee", e.getMessage());
		}
		return sbjtlist;
	}

	public List getSubjectsByHakgwaCode(String type_like) {
		String type_SbjtType = Session.getInstance().getUserProfile().getLogoUrl();
		List sbjtlist = new ArrayList();
		try {

			String query = AppConfig.configStore.getText("selectSbjtFindByHakgwaCode");
			String queryBinding = AppConfig.configStore.getText("selectSbjtFindByHakgwaCodeBinding");
			String[] bindingParams = null;

			if ("".equals(queryBinding) == false) {
				bindingParams = queryBinding.split("@");
			}

			// Unlike getSubjectList, the search text is not defaulted to %, so a null or empty
			// value is passed on unchanged.
			String[] sqlParams = buildQueryParams(1, query, bindingParams, type_like);

		Cursor cursor = database.rawQuery(query, sqlParams);

		for (int i = 0; cursor.getCount() > i; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			cursor.moveToNext();
			item.put("code", cursor.getString(0));
			item.put("code_disp", cursor.getString(1));
			item.put("name", cursor.getString(2));
			item.put("fgcolor", cursor.getString(3));
			item.put("bgcolor", cursor.getString(4));
			sbjtlist.add(item);
		}
		cursor.close();
		} catch (Exception e) {
			AppConfig.logger.debug("hee", e.getMessage());
		}
		return sbjtlist;
	}

	public List getSubjectsByProfCode(String type_like) {
		List sbjtlist = new ArrayList();
		try {

			String query = AppConfig.configStore.getText("selectSbjtFindByProfCode");
			String queryBinding = AppConfig.configStore.getText("selectSbjtFindByProfCodeBinding");
			String[] bindingParams = null;

			if ("".equals(queryBinding) == false) {
				bindingParams = queryBinding.split("@");
			}

			// Works like getSubjectsByHakgwaCode with the ProfCode query and tokens; type 1 binds
			// PROF_CODE to the search text.
			String[] sqlParams = buildQueryParams(1, query, bindingParams, type_like);
			Cursor cursor = database.rawQuery(query, sqlParams);

			for (int i = 0; cursor.getCount() > i; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				cursor.moveToNext();
				item.put("code", cursor.getString(0));
				item.put("code_disp", cursor.getString(1));
				item.put("name", cursor.getString(2));
				item.put("fgcolor", cursor.getString(3));
				item.put("bgcolor", cursor.getString(4));
				sbjtlist.add(item);
			}
			cursor.close();
		} catch (Exception e) {
			AppConfig.logger.debug("hee", e.getMessage());
		}
		return sbjtlist;
	}

	// 교수리스트 값 가져오기
	public List getProfList(String type_like) {
		String type_ProfType = Session.getInstance().getUserProfile().getUnivName();
		List profList = new ArrayList();

		try {

		String query = AppConfig.configStore.getText("selectProfAll");
		String queryBinding = AppConfig.configStore.getText("selectProfAllBinding");
		String[] bindingParams = null;

		if ("".equals(queryBinding) == false) {
			bindingParams = queryBinding.split("@");
		}

		if(type_like == null || "".equals(type_like))
		{
			type_like = "%";
		}

		// Type 3 takes the prof values from the profile, e.g. tokens PROF_TYPE and LIKE give
		// {getUnivName(), search}.
		String[] sqlParams = buildQueryParams(3, query, bindingParams, type_like);

		Cursor cursor = database.rawQuery(query, sqlParams);

		for (int i = 0; cursor.getCount() > i; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			cursor.moveToNext();
			item.put("code", cursor.getString(0));
			item.put("code_disp", cursor.getString(1));
			item.put("name", cursor.getString(2));
			item.put("fgcolor", cursor.getString(3));
			item.put("bgcolor", cursor.getString(4));
			item.put("skip_subject", cursor.getString(5));
			profList.add(item);
		}
		cursor.close();

		} catch (Exception e) {
			AppConfig.logger.debug("hee", e.getMessage());
		}

		return profList;
	}
}
