/*
 * Fetches lists from the server: fetchSubjects builds a request URL from the session profile and
 * search text, parses the response with LectureParser into a UnivList and turns each entry into a
 * map with the same six keys as DatabaseHelper's hakgwa and prof rows. Any failure is printed and
 * the entries gathered so far are returned.
 */
package app.data;

import app.Session;
import app.UrlBuilder;
import app.parser.LectureParser;
import app.univ.AppConfig;
import app.univ.AppConfig.UnivRecord;
import app.univ.UnivInfo;
import app.univ.UnivList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SubjectFetcher {

	/**
	 * Requests the matching entries from the server and maps each one to
	 * code, code_disp, name, fgcolor, bgcolor and skip_subject.
	 */
	public static List fetchSubjects(String searchText, int mode, String page) {
		String url;

		List subjectlist = new ArrayList();
		// A null search becomes an empty string, not %, before encoding.
		String find = null != searchText ? searchText : "";
		AppConfig catalog = Session.getInstance().getUnivCatalog();
		UnivInfo up = Session.getInstance().getUserProfile();
		UnivRecord univ = catalog.findUniv(up.getUnivCode());
		String studHakgwa = up.getStudHakgwa();
		String studProf = up.getStudProf();
		String sbjtType = up.getLogoUrl();
		String hakgwaType = up.getSummary();
		String profType = up.getUnivName();

		try {
			// buildUrl supplies the base, profile values, encryption and lang; the parameters
			// appended after it are added outside that encryption, each URL-encoded by enc.
			url = UrlBuilder.buildUrl(univ, "/core?attribute=outerDBMSCall");
			url = url + "&page=" + page;
			url = url + "&mode=" + mode;
			url = url + "&equals=" + enc(find);
			url = url + "&stud_hakgwa=" + enc(studHakgwa);
			url = url + "&stud_prof=" + enc(studProf);
			url = url + "&sbjt_type=" + enc(sbjtType);
			url = url + "&hakgwa_type=" + enc(hakgwaType);
			url = url + "&prof_type=" + enc(profType);

			LectureParser lp = new LectureParser();
			UnivList list = (UnivList) lp.fetch(url);

			if (list.getItemCount() > 0) {
				for (int i = 0; i < list.getItemCount(); i++) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("code", list.getItem(i).getFooter());
					item.put("code_disp", list.getItem(i).getCaption());
					item.put("name", list.getItem(i).getName());
					item.put("fgcolor", list.getItem(i).getHeading());
					item.put("bgcolor", list.getItem(i).getBgColor());
					item.put("skip_subject", list.getItem(i).getSkipSubject());
					subjectlist.add(item);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return subjectlist;
	}

	// Values such as "%" or a search with spaces must be percent-encoded to make a valid URL.
	private static String enc(String value) throws java.io.UnsupportedEncodingException {
		// String.valueOf turns a null value into the text null, and URLEncoder encodes a space as
		// + and % as %25, so "a b%" becomes "a+b%25".
		return java.net.URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
}
