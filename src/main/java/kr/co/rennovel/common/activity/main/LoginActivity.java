/*
 * Drives the login screen: the user picks a university from the session's catalog, enters an ID
 * and password, and a LogonParser request checks them against that university's server. On success
 * the result becomes the Session's user profile and, where the user opted in, is saved to the
 * "SaveUserInfo" preferences. loadUnivResource then either fetches resources through
 * MessageXmlParser or goes straight to startQuaviFen, whose success and failure callbacks both
 * open MainActivity. onCreate wires the views, restores saved values and checks for an app update,
 * and initScreen styles the layout from a catalog string. selectedUniv is the state shared by
 * every handler, and while languageLayout is visible the other click handlers return early.
 */
package kr.co.rennovel.common.activity.main;

import app.AppConfig;
import app.AttrIds;
import app.BaseActivity;
import app.ResourceIds;
import app.Session;
import app.UrlBuilder;
import app.univ.AppConfig.UnivRecord;
import app.univ.Record;
import app.univ.UnivInfo;
import app.parser.BaseXmlParser;
import app.parser.LogonParser;
import app.parser.MessageXmlParser;
import app.imageloader.ViewDrawableBinder;
import app.util.AesCrypto;
import app.util.SignatureHasher;
import app.util.UiUtils;
import app.util.VersionComparator;
import app.util.ZipUtils;
import device.AppInfo;
import loader.XmlLoader;
import quavifen.QuaviFenCallback;
import quavifen.QuaviFenClient;
import store.ImageStore;
import ui.dialog.MessageDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.List;

public class LoginActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate; used as the Context for toasts, dialogs and the resource
     * task.
     */
    Context context;

	private ImageView univSearchButton;   // 대학명 입력 필드 오른쪽 드롭다운 버튼
	private ImageView englishButton;      // 한국어/영어 선택 팝업의 영어 버튼
	private ImageView titleLanguageIcon;  // 언어 선택 팝업 상단 이미지

	private RelativeLayout languageLayout;   // 한국어/영어 언어 선택 팝업 레이아웃
	private ImageView koreanButton;         // 한국어/영어 선택 팝업의 한국어 버튼

	private EditText univInput;           // 대학명 입력 필드
	private EditText idInput;             // 학번(ID) 입력 필드
	private EditText pwdInput;            // 비밀번호 입력 필드
	private CheckBox saveIdCheckBox;      // 아이디 저장 체크박스
	private CheckBox savePwdCheckBox;     // 비밀번호 저장 체크박스
	private TextView univLabel;           // 선택된 대학명 표시 (읽기 전용 TextView)
	private TextView idLabel;             // 안내 텍스트
	private TextView copyrightView;       // 하단 저작권 문자열
	private TextView noticeView;          // 하단 안내 문구 (누르면 SugangFindWeb 으로 이동)
	private TextView saveNoticeView;      // 비밀번호 저장 안내 문구

	/**
	 * Created in onCreate; configured and started by startQuaviFen, and asked whether it is idle
	 * by onBackPressed.
	 */
	private QuaviFenClient quaviFen; // 대기열(QuaviFen) 서비스 클라이언트

	private Button loginButton;        // 로그인 버튼
	/**
	 * Null means no university is chosen; the text watcher resets it when the university field is
	 * emptied, and login reads it without a null check, so the login button handler checks it
	 * first.
	 */
	private UnivRecord selectedUniv;   // 사용자가 선택한 대학 정보

	AlertDialog.Builder dialogBuilder;  // 대학 목록 선택 다이얼로그용 빌더
	/**
	 * Replaced on every search; the list dialogs map the tapped position back into this list, so
	 * it must stay unchanged while a dialog is open.
	 */
	private List univList;              // 검색된 대학 목록

	/**
	 * Set in onCreate from the catalog's getPrefRegion value; gates both saving the password at
	 * login and restoring it at start-up.
	 */
	private boolean pwdSaveEnabled = false;        // true 이면 비밀번호 저장 기능 사용 가능

	/**
	 * Filler restored from preferences in onCreate, possibly null; used to pick the matching
	 * catalog record and to decide the profile's visible flag after login.
	 */
	private String filler = "";                    // 저장된 filler 값

    /**
     * Holds the saved ID only after it decrypts successfully; the login button skips the language
     * chooser when the typed ID still equals it.
     */
    private String decryptedId;

	/**
	 * Copies asset entries whose names end in "xml" or "png" from assetPath into targetDir and
	 * descends only into a folder named "image"; every other entry is skipped, and each file's
	 * failure is logged without stopping the loop.
	 */
	private void copyAssets(String targetDir, String assetPath) {
		AssetManager assetManager = getAssets();
		String[] assetNames = null;
		try {
			assetNames = assetManager.list(assetPath);
		} catch (IOException e) {
			AppConfig.logger.debug("hee", "Asset file list = "+e.getMessage());
		}

		for (int i=0 ; i<assetNames.length ; i++) {
			InputStream in = null;
			OutputStream out = null;

			try {
				in = null;
				out = null;
				// The root listing uses the bare name, while a subfolder listing needs the prefix,
				// for example "image" plus "a.png" gives "image/a.png".
				String fullName = "".equals(assetPath)?assetNames[i]:assetPath+"/"+assetNames[i];

				// The suffix test has no dot, so any name ending in those letters is copied as a
				// file.
				if (assetNames[i].endsWith("xml") || assetNames[i].endsWith("png")) {
					in = assetManager.open(fullName);
					// targetDir is joined to the name without a separator, so callers pass it with
					// a trailing slash.
					out = new FileOutputStream(targetDir+assetNames[i]);

					// Copies in 1 KB chunks until read returns -1 at end of stream.
					byte[] buff = new byte[1024];
					int read = 0;
					while((read = in.read(buff)) != -1){
						out.write(buff,0, read);
					}
				}
				else if ("image".equals(assetNames[i])) {
					// The matching folder is created under the target, for example dirName plus
					// "image/", before its contents are copied.
					String newTargetDir = targetDir+assetNames[i]+"/";
					File newFolder = new File(newTargetDir);
					if (!newFolder.exists()) {
						newFolder.mkdir();
					}
					// Recurses with the folder name as the asset path, so the nested call lists
					// assets under "image".
					copyAssets(newTargetDir, assetNames[i]);
				}

			} catch (Exception e) {
				AppConfig.logger.debug("hee", "copy error = "+e.getMessage());
			} finally{
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						AppConfig.logger.error("hee1", "Assets in.close fail : " + e);
					}
				}

				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						AppConfig.logger.error("hee1", "Assets out.close fail : " + e);
					}
				}
			}
		}
	}

	/**
	 * Opens SugangFindWeb with the selected university's code and filler, or two empty strings
	 * when none is selected; onCreate attaches it only when the catalog's cache key is non-null.
	 */
	protected View.OnClickListener findWebClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String univ = LoginActivity.this.selectedUniv == null ? "" : LoginActivity.this.selectedUniv.getUnivCode();
			String f = LoginActivity.this.selectedUniv == null ? "" : LoginActivity.this.selectedUniv.getFiller();

			Intent intent = new Intent(LoginActivity.this, SugangFindWeb.class);
			intent.putExtra("univ", univ);
			intent.putExtra("filler", f);
			LoginActivity.this.startActivity(intent);
		}
	};

	/**
	 * The password field's window token identifies this window to the input method manager.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pwdInput.getWindowToken(),0);
	}

    /**
     * 로그인 요청을 보내고, 성공 시 사용자 정보를 Session 과 SharedPreferences 에 저장한 뒤
     * 대학 리소스를 불러온다.
     */
    public void login() {
        // The loading dialog is shown first; it is dismissed when the request callback runs, when
        // building the request throws, or when the closed-university notice is confirmed.
        showLoadingDialog();
        hideKeyboard();

		// selectedUniv must be non-null here; the login button handler guarantees it.
		String un = this.selectedUniv.getUnivCode();
		String id = this.idInput.getText().toString();
		String pwd = this.pwdInput.getText().toString();

		// Save choices are captured as "1" or "0" strings so the asynchronous callback sees the
		// state at the moment of the request.
		String ie = "0";
		String pe = "0";
		if (this.saveIdCheckBox.isChecked()) {
			ie = "1";
		}
		if (this.savePwdCheckBox.isChecked()) {
			pe = "1";
		}

		String f = this.selectedUniv.getFiller();

		// The record is looked up again by code and filler so the current open flag in the session
		// catalog is used.
		UnivRecord univInfo = Session.getInstance().getUnivCatalog().findUnivByCodeAndKind(un, f);

		// 이용 가능 대학인 경우만
		if (univInfo != null && !univInfo.getOpenYn().equals("N")) {

			try {
				// The $id$ and $pwd$ placeholders are filled by UrlBuilder; only the password is
				// URL-encoded as UTF-8 beforehand.
				String pathTemplate = "/login?attribute=loginCheck&id=$id$&pwd=$pwd$";
				String urlStringTemp = UrlBuilder.buildUrl(univInfo, pathTemplate, id, URLEncoder.encode(pwd, "utf-8"));

				AppInfo appInfo = new AppInfo(getApplicationContext());
				// Filler and app version name are appended as extra query parameters.
				urlStringTemp = urlStringTemp + "&filler=" + f;
				urlStringTemp = urlStringTemp + "&version=" + appInfo.getVersionName();
				SignatureHasher sh = new SignatureHasher();
				String androidId = sh.getCertificateFingerprint(context);
				// The temp parameter is the current time in milliseconds, "@" and the signing
				// certificate fingerprint, passed through encryptWithSessionKey with the
				// university code as first argument.
				urlStringTemp = urlStringTemp + "&temp=" + AesCrypto.encryptWithSessionKey(un,
						System.currentTimeMillis() + "@" + androidId);
				// Final copies let the anonymous callback read the request's values after login
				// returns.
				final String finalUn = un;
				final String finalId = id;
				final String finalPwd = pwd;
				final String finalIe = ie;
				final String finalPe = pe;
				final String finalF = f;

				LogonParser parser = new LogonParser();
				// The callback gets the parsed Record, or null when no result came back.
				parser.fetchAsync(urlStringTemp, new BaseXmlParser.ResultCallback() {
					public void onResult(Record record) {
						dismissLoadingDialog();

						// A null record shows a connection error; the reconnect button calls login
						// again, which shows the loading dialog anew and re-reads the fields.
						if (record == null) {
							MessageDialog dlg = MessageDialog.createNotify(LoginActivity.this,
									AppConfig.messageStore.getString("alert_login_connect_error"));
							dlg.setPositiveButton(AppConfig.messageStore.getString("text_reconnect"));
							dlg.setNegativeButton(AppConfig.messageStore.getString("text_cancel"));
							dlg.setResultListener(new MessageDialog.ResultListener() {
								public void onResult(MessageDialog.ButtonType buttonType) {
									if (MessageDialog.ButtonType.POSITIVE == buttonType) {
										LoginActivity.this.login();
									}
								}
							});
							dlg.show();
						} else {

							Session session = Session.getInstance();
							UnivInfo univInfo = (UnivInfo)record;

							// Ids 200 and 201 are the accepted results; the profile's caption,
							// subtitle and heading are overwritten with the university code, typed
							// ID and filler, and the fail count is reset to "0".
							if (univInfo.getId() == 200 || univInfo.getId() == 201) {
								univInfo.setEnabled(true);
								univInfo.setCaption(finalUn);
								univInfo.setSubtitle(finalId);
								univInfo.setHeading(finalF);
								univInfo.setFailCount("0");

								String f = finalF;

								// Visible is true only for a non-empty filler that differs from
								// the stored one; stored "A" and login "B" gives true, "A" and "A"
								// gives false, and an empty filler gives false.
								if (f != null && !"".equals(f)) {
									if (f.equals(LoginActivity.this.filler))
										univInfo.setVisible(false);
									else {
										univInfo.setVisible(true);
									}
								} else {
									univInfo.setVisible(false);
								}

								try {
									// The password is encrypted with the university code and kept
									// in the profile, where the preference step below reads it
									// back.
									univInfo.setUserPwd(AesCrypto.encryptWithSessionKey(finalUn, finalPwd));
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else if (univInfo.getId() == 999) {
								MessageDialog dialog = MessageDialog.createNotify(LoginActivity.this, record.getContent());

								dialog.show().setResultListener(new MessageDialog.ResultListener() {
									public void onResult(MessageDialog.ButtonType buttonType) {
										if (MessageDialog.ButtonType.POSITIVE == buttonType)
											LoginActivity.this.finish();
									}
								});
							} else {
								// Any other id marks the profile disabled, which leads to the
								// error branch below.
								univInfo.setEnabled(false);
							}

							// The profile is stored in the session in every branch; the check
							// below reads it back from there.
							session.setUserProfile(univInfo);

							if (session.getUserProfile().isEnabled()) {
								SharedPreferences prefs = LoginActivity.this.getSharedPreferences("SaveUserInfo", MODE_PRIVATE);
								if (prefs != null) {
									SharedPreferences.Editor ed = prefs.edit();

									// Subtitle holds the typed ID set above; it is encrypted with
									// the university code before being saved.
									String encryptUserId = session.getUserProfile().getSubtitle();
									try {
										encryptUserId = AesCrypto.encryptWithSessionKey(session.getUserProfile().getUnivCode(), encryptUserId);
									} catch (Exception e) {
										AppConfig.logger.debug("hee1", "error : id encrypt");
									}

									// The password was already encrypted when set on the profile,
									// so it is stored as read.
									String encryptPwd = "";
									try {
										encryptPwd = session.getUserProfile().getUserPwd();
									} catch (Exception e) {
										AppConfig.logger.debug("hee1", "error : pwd encrypt");
									}

									// These keys are the ones onCreate restores; "id" is written
									// as "" when saving the ID is off, so the next start shows an
									// empty field.
									ed.putString("univ", session.getUserProfile().getUnivCode());
                                    ed.putString("id", finalIe.equals("1") ? encryptUserId : "");
                                    ed.putBoolean("saveId", finalIe.equals("1"));
                                    // With password saving disabled the "pwd" and "savePwd" keys
                                    // are left as they were.
                                    if (LoginActivity.this.pwdSaveEnabled) {
                                        ed.putString("pwd", finalPe.equals("1") ? encryptPwd : "");
                                        ed.putBoolean("savePwd", finalPe.equals("1"));
                                    }
									ed.putString("choiceLanguage", AppConfig.language);
									ed.putString("filler", session.getUserProfile().getFiller());
									ed.putString("failCnt", session.getUserProfile().getFailCount());

									// commit writes synchronously before the resource loading
									// starts.
									ed.commit();
								}

								Session session2 = Session.getInstance();
								app.univ.AppConfig catalog = session2.getUnivCatalog();
								UnivRecord saveUniv = null;
								// findUniv matches on code alone, and saveUnivPrefs stores that
								// record with this activity's context.
								saveUniv = catalog.findUniv(finalUn);
								catalog.saveUnivPrefs(LoginActivity.this.context, saveUniv);

								// Result 201 shows the server's message first and loads resources
								// after any button; 200 loads them at once.
								if (univInfo.getId() == 201) {
									MessageDialog dlg = MessageDialog.createNotify(LoginActivity.this, record.getContent());
									dlg.setPositiveButton(AppConfig.messageStore.getString("text_ok"));
									dlg.setResultListener(new MessageDialog.ResultListener() {
										public void onResult(MessageDialog.ButtonType buttonType) {
											LoginActivity.this.loadUnivResource(LoginActivity.this.selectedUniv);
										}
									});
									dlg.show();
								} else {
									LoginActivity.this.loadUnivResource(LoginActivity.this.selectedUniv);
								}
							} else {
								// A disabled profile shows the server's text and leaves the user
								// on this screen.
								MessageDialog dialog = MessageDialog.createNotify(LoginActivity.this, record.getContent());
								dialog.show();
							}
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				dismissLoadingDialog();
			}
		} else {
			// Without a catalog entry the generic alert_msg_23 is shown, otherwise the
			// university's own closed message; the loading dialog is dismissed only on the
			// positive button.
			MessageDialog dialog = MessageDialog.createNotify(this, univInfo == null ? AppConfig.messageStore.getString("alert_msg_23") : univInfo.getOpenMsg());
			dialog.setResultListener(new MessageDialog.ResultListener() {
				public void onResult(MessageDialog.ButtonType buttonType) {
					if (MessageDialog.ButtonType.POSITIVE == buttonType) {
						LoginActivity.this.dismissLoadingDialog();
					}
				}
			});
			dialog.show();
		}
	}


    /**
     * Universities whose app-image flag is not exactly "Y" use the bundled assets and start
     * QuaviFen at once; for "Y" a resource URL built from the profile's school name is fetched and
     * ResourceLoginCallback takes over.
     */
    public void loadUnivResource(UnivRecord selectedUni) {
		if (selectedUni.getAppImage() == null || !selectedUni.getAppImage().equals("Y")) {
			AppConfig.imageStore.sourceType = ImageStore.SourceType.ASSET;
			AppConfig.logger.debug("QuaviFen", "loginToQuaviFen  3");
			startQuaviFen();
		} else {
			try {
				String baseURL = Session.getInstance().getUserProfile().getSchoolName();
				String xmlURL = UrlBuilder.buildUrl(selectedUni, baseURL);

				MessageXmlParser parser = new MessageXmlParser();
				parser.fetchAsync(xmlURL, new ResourceLoginCallback(this, selectedUni));
			} catch (Exception e) {
				// A failure while building the request dismisses the loading dialog started by
				// login.
				e.printStackTrace();
				dismissLoadingDialog();
			}
		}
    }


	/**
	 * AsyncTask that rebuilds the app's resource folder: onPreExecute shows a start toast,
	 * doInBackground downloads and unpacks off the main thread, and onPostExecute applies the
	 * outcome on the main thread.
	 */
	public class ResourceDownloadTask extends AsyncTask {
		private Toast toast;
		UnivRecord univInfo;

		public ResourceDownloadTask(UnivRecord univInfo) {
			this.univInfo = univInfo;
		}

		/**
		 * Wipes files/resource, copies the bundled assets into it and unzips the downloaded
		 * archive over them; any exception deletes the folder again and returns false.
		 */
		protected Boolean downloadResources(String... args) {
			InputStream in = null;
			String rootFold = getFilesDir().getAbsolutePath();

			String dirName = rootFold+"/resource/";
			try {

				String downloadUrl = null;

				// The download path comes from the profile's school code, joined to the
				// university's base by UrlBuilder.
				String skk = Session.getInstance().getUserProfile().getSchoolCode();

				downloadUrl = UrlBuilder.buildUrl(univInfo, skk);

				File root = new File(dirName);
				// Removing the old folder first keeps files from an earlier download from mixing
				// with this one.
				if (root.exists()) {
					UiUtils.deleteRecursive(root);
				}

				root.mkdirs();
				// Bundled assets go in before the archive, so archive entries with the same names
				// replace them.
				copyAssets(dirName, "");

				URL url = new URL(downloadUrl);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				in = conn.getInputStream();

				// 받은 zip 을 resource 폴더에 풀어 놓음
				ZipUtils.unzip(in, dirName);
				try {
					in.close();
				} catch (IOException closeException) {
				} finally {
					// The connection is disconnected even when closing the stream throws.
					conn.disconnect();
				}
			} catch (Exception e) {
				File root = new File(dirName);
				if (root.exists()) {
					UiUtils.deleteRecursive(root);
				}
				e.printStackTrace();
				return false;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
				}
			}
			return true;
		}

		/**
		 * On success the image store reads from files, the three XML files are encrypted with the
		 * university code, their plain copies deleted, and the encrypted copies loaded into the
		 * image, message and config stores.
		 */
		protected void onDownloadResult(Boolean result) {
			if (result.booleanValue()) {
				AppConfig.imageStore.sourceType = ImageStore.SourceType.FILES;

				String root = LoginActivity.this.getFilesDir().getAbsolutePath()+"/resource/";

				try {
					String keyStr = univInfo.getUnivCode();
					AesCrypto.encryptFile(new File(root+"images.xml"), new File(root+"images_enc.xml"), keyStr);
					AesCrypto.encryptFile(new File(root+"messages.xml"), new File(root+"messages_enc.xml"), keyStr);
					AesCrypto.encryptFile(new File(root+"config.xml"), new File(root+"config_enc.xml"), keyStr);

					// The encrypted copies are opened before the plain files are deleted; the
					// loaders read from these streams.
					InputStream imageIn = new FileInputStream(new File(root + "images_enc.xml"));
					InputStream msgIn = new FileInputStream(new File(root + "messages_enc.xml"));
					InputStream confIn = new FileInputStream(new File(root + "config_enc.xml"));

					// 암호화하고 암호화 안된 파일은 삭제 처리함
					File imgeXmlFile = new File(root + "images.xml");
					if (imgeXmlFile.exists())
						imgeXmlFile.delete();
					File settingXmlFile = new File(root + "messages.xml");
					if (settingXmlFile.exists())
						settingXmlFile.delete();
					File configXmlFile = new File(root + "config.xml");
					if (configXmlFile.exists())
						configXmlFile.delete();

					XmlLoader.loadImages(context, imageIn, AppConfig.imageStore, true);
					XmlLoader.loadMessages(context, msgIn, AppConfig.messageStore, true);
					XmlLoader.loadConfigs(context, confIn, AppConfig.configStore, true);

				} catch (FileNotFoundException e) {
					AppConfig.logger.debug("hee", e.getMessage());
				} catch (IOException e1) {
					AppConfig.logger.debug("hee", e1.getMessage());
				}
				AppConfig.logger.debug("QuaviFen", "loginToQuaviFen  4");
				// The start toast is cancelled before moving on so it does not stay on screen.
				this.toast.cancel();

				startQuaviFen();
			} else {
				// On failure the image store falls back to the bundled assets and the stored
				// resource university and date are cleared.
				AppConfig.imageStore.sourceType = ImageStore.SourceType.ASSET;
				SharedPreferences prefs = LoginActivity.this.getSharedPreferences("SaveResourceInfo", MODE_PRIVATE);
				if (prefs != null) {
					SharedPreferences.Editor ed = prefs.edit();
					ed.putString("resuniv", null);
					ed.putString("resdate", null);
					ed.commit();
				}

				this.toast.cancel();
				Toast.makeText(LoginActivity.this.context,
						"대학 정보 다운에 실패하였습니다.", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			this.toast = Toast.makeText(LoginActivity.this.context, "대학 정보 다운을 시작합니다.", Toast.LENGTH_SHORT);
			this.toast.show();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return downloadResources((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onDownloadResult((Boolean)result);
		}
	}

    /**
     * Copies the queue settings from the config store into QuaviFenClient's static fields and
     * starts it; success and failure both open MainActivity with FLAG_ACTIVITY_CLEAR_TOP and close
     * this screen, while a status callback shows the block dialog.
     */
    public void startQuaviFen() {
		QuaviFenClient.baseUrl = AppConfig.configStore.getString("nfURL");
		// parseIntSafe turns the configured count text into the retry limit.
		QuaviFenClient.maxRepairCount = UiUtils.parseIntSafe( AppConfig.configStore.getString("nfCnt") );
		// Enabled only when the configured value is exactly "Y".
		QuaviFenClient.enabled = AppConfig.configStore.getString("nfYN").equals("Y");
		QuaviFenClient.sessionId = AppConfig.configStore.getString("nfSidLogin");
		QuaviFenClient.actionId = AppConfig.configStore.getString("nfAidLogin");
		QuaviFenClient.flag = AppConfig.configStore.getString("nfBidLogin");

		QuaviFenClient.extraParam = Session.getInstance().getUserProfile().getServiceProtocol();

		String nfPage = AppConfig.configStore.getString("nfPageLogin");
		// nfPage holds one flag character per auth type, indexed by the LOGIN code; with nfPage
		// "YNY" and an index of 1 the character is 'N', so the client is set inactive.
		int nfIdx = AppConfig.AuthType.LOGIN.getCode();

		AppConfig.logger.debug("hee", "nfPage.charAt(nfIdx) = "+(nfPage.length() > nfIdx ? nfPage.charAt(nfIdx) : ""));
		AppConfig.logger.debug("hee", "QuaviFen.MAXREPAIR = "+QuaviFenClient.maxRepairCount);
		AppConfig.logger.debug("hee", "nfPage = "+nfPage);
		AppConfig.logger.debug("hee", "nfIdx = "+nfIdx);

		// When the service is disabled setActive is not called, so the client keeps its current
		// active state.
		if (QuaviFenClient.enabled) {
			// A string too short for the index, or any character other than 'N', counts as active.
			if ( (nfPage.length() > nfIdx && nfPage.charAt(nfIdx) == 'N')) {
				quaviFen.setActive(false);
			} else {
				quaviFen.setActive(true);
			}
		}

		quaviFen.setLanguage(AppConfig.language);

		quaviFen.start(new QuaviFenCallback() {
			@Override
			public void onStatus(String message) {
				MessageDialog dlg = MessageDialog.create(LoginActivity.this.context, AppConfig.messageStore.getString("alert_title_quavifen_block"), AppConfig.messageStore.getString("alert_msg_quavifen_block"));
				dlg.show();
			}

			@Override
			public void onSuccess(HashMap responseMap, boolean isFirst) {
				AppConfig.logger.debug("QuaviFen", "loginToQuaviFen  success ");
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				LoginActivity.this.startActivity(intent);
				LoginActivity.this.finish();
			}

			@Override
			public void onFailure(String message) {
				AppConfig.logger.debug("QuaviFen", "loginToQuaviFen  fail");
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				LoginActivity.this.startActivity(intent);
				LoginActivity.this.finish();
			}
		});

    }

	@Override
	protected void initScreen() {
		// The catalog string holds eight '@'-separated fields: header color and alpha, form color
		// and alpha, title weight, form top and bottom positions, and text color.
		String bgInfo = Session.getInstance().getUnivCatalog().getNoticeFlag();

		// The default is used when the catalog gives no value.
		if ( bgInfo == null || "".equals( bgInfo ) ) {
			bgInfo = "#0000ff@0.3@#ffffff@0.05@25@30@92@#ffffff";
		}

		AppConfig.logger.debug("hee", "style = "+bgInfo);

		String bgColor = UiUtils.getSplitPart(bgInfo, 0, "@");				// 색
		String bgAlpha = UiUtils.getSplitPart(bgInfo, 1, "@");				// 투명
		String bgColor2 = UiUtils.getSplitPart(bgInfo, 2, "@");				// 색
		String bgAlpha2 = UiUtils.getSplitPart(bgInfo, 3, "@");				// 투명
		String titleWeight = UiUtils.getSplitPart(bgInfo, 4, "@");
		String formTop = UiUtils.getSplitPart(bgInfo, 5, "@");
		String formBottom = UiUtils.getSplitPart(bgInfo, 6, "@");
		String textColor = UiUtils.getSplitPart(bgInfo, 7, "@");						// 텍스트 색

		if ( textColor == null || "".equals( textColor ) ) {
			textColor = "#ffffff";
		}

		// Only a non-white text color recolors the fields and labels and gives the inputs a gray
		// 3-pixel border; white keeps the layout's own look.
		if (!"#ffffff".equals(textColor)) {
			univLabel.setTextColor(Color.parseColor(textColor));

			idInput.setTextColor(Color.parseColor(textColor));
			idInput.setHintTextColor(Color.parseColor(textColor));
			// The input backgrounds are cast to GradientDrawable, so the layout has to give them
			// shape drawables.
			GradientDrawable drawableId = (GradientDrawable)idInput.getBackground();
			drawableId.setStroke(3, Color.parseColor("#999999"));

			pwdInput.setTextColor(Color.parseColor(textColor));
			pwdInput.setHintTextColor(Color.parseColor(textColor));
			GradientDrawable drawablePwd = (GradientDrawable)pwdInput.getBackground();
			drawablePwd.setStroke(3, Color.parseColor("#999999"));

			idLabel.setTextColor(Color.parseColor(textColor));
			idLabel.setHintTextColor(Color.parseColor(textColor));

			saveNoticeView.setTextColor(Color.parseColor(textColor));
			saveNoticeView.setHintTextColor(Color.parseColor(textColor));

			noticeView.setTextColor(Color.parseColor(textColor));
			noticeView.setHintTextColor(Color.parseColor(textColor));
		}

		ImageView titleImage = (ImageView)findViewById( AttrIds.titleImage );
		ViewDrawableBinder.create(this.context, titleImage, "bg_title");

		View header = findViewById( AttrIds.headerLayout );
		header.setBackgroundColor(Color.parseColor(bgColor));
		// Alpha is a fraction scaled to 0 to 255; 0.3 gives round(76.5) = 77 and 0.05 gives 13.
		header.getBackground().setAlpha((int) Math.round(UiUtils.parseFloatSafe(bgAlpha) * 255));

		View topLayer = findViewById( AttrIds.formLayout );
		topLayer.setBackgroundColor(Color.parseColor(bgColor2));
		topLayer.getBackground().setAlpha((int) Math.round(UiUtils.parseFloatSafe(bgAlpha2) * 255));

		View area = findViewById( AttrIds.titleArea );
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)area.getLayoutParams();
		// Weights divide 100: title and content get titleWeight and the rest, and inside it the
		// spacer, form and bottom get formTop, formBottom minus formTop, and 100 minus formBottom;
		// the default gives 25/75 and 30/62/8.
		params.weight = UiUtils.parseIntSafe(titleWeight);
		area.setLayoutParams(params);

		area = findViewById( AttrIds.contentArea );
		params = (LinearLayout.LayoutParams)area.getLayoutParams();
		params.weight = 100 - UiUtils.parseIntSafe(titleWeight);
		area.setLayoutParams(params);

		area = findViewById( AttrIds.topSpacer );
		params = (LinearLayout.LayoutParams)area.getLayoutParams();
		params.weight = UiUtils.parseIntSafe(formTop);
		area.setLayoutParams(params);

		area = findViewById( AttrIds.formLayout );
		params = (LinearLayout.LayoutParams)area.getLayoutParams();
		params.weight = UiUtils.parseIntSafe(formBottom) - UiUtils.parseIntSafe(formTop);
		area.setLayoutParams(params);

		area = findViewById( AttrIds.bottomArea );
		params = (LinearLayout.LayoutParams)area.getLayoutParams();
		params.weight = 100 - UiUtils.parseIntSafe(formBottom);
		area.setLayoutParams(params);
	}

    @Override
    public void onCreate(Bundle savedinstancestate) {
		// The layout id is handed over before super.onCreate, and the view lookups below run only
		// after both.
		setLoginLayout(ResourceIds.loginLayout);

    	super.onCreate(savedinstancestate);

        context = this;

		// Must exist before startQuaviFen or onBackPressed can run.
		quaviFen = new QuaviFenClient(this);

        // Session 에서 대학 목록 정보를 가져옴
        app.univ.AppConfig catalog = Session.getInstance().getUnivCatalog();

		this.univInput = (EditText) findViewById(AttrIds.univInput);
        this.univSearchButton = (ImageView) findViewById(AttrIds.univSearchButton); // 대학 목록 드롭다운 버튼
        this.univLabel = (TextView) findViewById(AttrIds.univLabel);

        this.idInput = (EditText) findViewById(AttrIds.idInput);
		this.pwdInput = (EditText) findViewById(AttrIds.pwdInput);

		this.saveIdCheckBox = (CheckBox) findViewById(AttrIds.saveIdCheck);

		this.idLabel = (TextView) findViewById(AttrIds.idLabel);

        this.loginButton = (Button) findViewById(AttrIds.loginButton);

        // The login button's style comes from the catalog's notice code.
        String nFlag = catalog.getNoticeCode();
		UiUtils.styleButton(this.loginButton, nFlag);

        this.copyrightView = (TextView) findViewById(AttrIds.copyrightText);
        this.noticeView = (TextView) findViewById(AttrIds.noticeText);

		this.loginButton.setContentDescription("login");

        this.languageLayout = (RelativeLayout) findViewById(AttrIds.languageLayout);
        this.koreanButton = (ImageView) languageLayout.findViewById(AttrIds.koreanButton);
        this.englishButton = (ImageView) languageLayout.findViewById(AttrIds.englishButton);
        this.titleLanguageIcon = (ImageView) languageLayout.findViewById(AttrIds.languageTitle);

        ViewDrawableBinder.create(context, titleLanguageIcon, "title_language_top");

        this.koreanButton.setOnClickListener(this.languageClickListener);
        this.englishButton.setOnClickListener(this.languageClickListener);

        // Field hints come from catalog values rather than fixed text.
        this.idInput.setHint( catalog.getLastSyncDate() );
        this.idInput.setTextSize(15);
        // The visible-password variation with no suggestions shows the ID as typed without
        // dictionary suggestions; the flag bits are distinct, so adding them equals OR-ing them.
        this.idInput.setInputType(
				  InputType.TYPE_CLASS_TEXT
						+ InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						+ InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        this.pwdInput.setHint( catalog.getSyncKey() );
        this.pwdInput.setTextSize(15);


		this.savePwdCheckBox = (CheckBox) findViewById(AttrIds.savePwdCheck);

		this.saveNoticeView = (TextView) findViewById(AttrIds.saveNoticeText);
		// Any value other than "N" enables password saving and is shown as the save notice; "N"
		// hides the notice and checkbox.
		this.pwdSaveEnabled = "N".equals( catalog.getPrefRegion() ) == false;
		if (this.pwdSaveEnabled) {
			this.saveNoticeView.setText(catalog.getPrefRegion());
		} else {
			this.saveNoticeView.setVisibility(View.GONE);
			this.savePwdCheckBox.setVisibility(View.GONE);
		}

		String rInfo = catalog.getSelectedUnivCode();

		String cr = UiUtils.getSplitPart(rInfo, 0, "@");

		String purl = UiUtils.getSplitPart(rInfo, 1, "@");

		String psize = UiUtils.getSplitPart(rInfo, 2, "@");

		String pcolor = UiUtils.getSplitPart(rInfo, 3, "@");

		String durl = UiUtils.getSplitPart(rInfo, 4, "@");

		this.copyrightView.setText(cr);
		// A bad color string throws and is logged; the size is set after the color, so it is
		// skipped too.
		try {
			this.copyrightView.setTextColor(Color.parseColor(pcolor));
			this.copyrightView.setTextSize(UiUtils.parseIntSafe(psize));
		} catch (Exception e) {
			AppConfig.logger.debug("hee", "copyright color error = "+e.getMessage());
		}

        // The regex matches a literal backslash followed by "n" in the catalog text and turns it
        // into a CRLF line break.
        this.noticeView.setText(catalog.getLoadTime().replaceAll("\\\\n", "\r\n"));
        // The notice opens the web page only when the catalog has a cache key.
        if (catalog.getCacheKey() != null) {
            this.noticeView.setOnClickListener(this.findWebClickListener);
        }

        // 이전 저장된 사용자 정보 복원 (학번, 비밀번호 등)
		SharedPreferences prefs = getSharedPreferences("SaveUserInfo", MODE_PRIVATE);
		String un = "";
		String id = "";
		String pwd = "";

		boolean saveId = false;
		boolean savePwd = false;

		// Without stored values the ID checkbox starts checked and the password one unchecked.
		if (prefs != null) {
			un = prefs.getString("univ", "");
			id = prefs.getString("id", "");
			pwd = prefs.getString("pwd", "");

			saveId = prefs.getBoolean("saveId", true);
			savePwd = prefs.getBoolean("savePwd", false);
			this.filler = prefs.getString("filler", null);
		}

		// Finds the saved university by code; a record with a null filler matches any stored
		// filler, otherwise its filler must equal the stored one, and a later match overwrites an
		// earlier one.
		for (int i = 0; i < catalog.getUnivCount(); i++) {
			UnivRecord univ = catalog.getUniv(i);
			if (un != null && !un.equals("null") && !un.equals("")) {
				if (univ.getUnivCode().equals(un)) {
					if (univ.getFiller() == null) {
						this.selectedUniv = univ;

						if (AppConfig.language.equals("en")) {
							this.univInput.setText(univ.getUnivNameEn());
							this.univLabel.setText(univ.getUnivNameEn());
						} else {
							this.univInput.setText(univ.getUnivName());
							this.univLabel.setText(univ.getUnivName());
						}
					} else if (univ.getFiller().equals(this.filler)) {
						this.selectedUniv = univ;

						if (AppConfig.language.equals("en")) {
							this.univInput.setText(univ.getUnivNameEn());
							this.univLabel.setText(univ.getUnivNameEn());
						} else {
							this.univInput.setText(univ.getUnivName());
							this.univLabel.setText(univ.getUnivName());
						}
					}

					// The release-select branch below sets this visibility again either way.
					this.univSearchButton.setVisibility(View.GONE);
				}
			}
		}


		// The saved ID is decrypted only when both the ID and university are non-empty, since the
		// university code is the decryption argument.
		if (!(""+id).equals("")) {
			if (!("" + un).equals("")) {
				try {
					id = AesCrypto.decryptWithSessionKey(un, id);
					this.decryptedId = id;
				} catch (Exception e) {
					AppConfig.logger.debug("hee1", "error : id decrypt");
				}

				// The password is restored only when saving is enabled, and a failed decryption
				// leaves the field empty.
				if (this.pwdSaveEnabled) {
					try {
						pwd = AesCrypto.decryptWithSessionKey(un, pwd);
					} catch (Exception e) {
						AppConfig.logger.debug("hee1", "error : pwd decrypt");
						pwd = "";
					}

					if (savePwd) {
						this.pwdInput.setText(pwd);
						this.savePwdCheckBox.setChecked(true);
					}
				}
			}
		}

		// The ID is shown whenever saveId is set, which is also the default when nothing was
		// stored.
		if (saveId) {
			this.idInput.setText(id);
			this.saveIdCheckBox.setChecked(true);
		}

		// With "Y" the university is fixed: the read-only label replaces the input, and when
		// nothing was saved the first catalog record is selected.
		if (catalog.getReleaseUnivSelectYn() != null && catalog.getReleaseUnivSelectYn().equals("Y")) {
			this.univInput.setVisibility(View.GONE);
			this.univSearchButton.setVisibility(View.GONE);
			this.univLabel.setVisibility(View.VISIBLE);

			if (un == null || un.equals("null") || un.equals("")) {
				UnivRecord univ = catalog.getUniv(0);
				this.selectedUniv = univ;

				this.univInput.setFocusable(false);
				if (AppConfig.language.equals("en")) {
					this.univInput.setText(univ.getUnivNameEn());
					this.univLabel.setText(univ.getUnivNameEn());
				} else {
					this.univInput.setText(univ.getUnivName());
					this.univLabel.setText(univ.getUnivName());
				}
			}
		} else {
			this.univInput.setVisibility(View.VISIBLE);
			this.univSearchButton.setVisibility(View.VISIBLE);
			this.univLabel.setVisibility(View.GONE);
		}

		View topLayer2 = findViewById( AttrIds.headerLayout );
		// Tapping the header hides the keyboard.
		topLayer2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager iMm = (InputMethodManager) LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				iMm.hideSoftInputFromWindow(LoginActivity.this.pwdInput.getWindowToken(), 0);
			}
		});

		TextWatcher textWatcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Only emptying the field clears the selection; editing it to other text keeps the
				// earlier choice.
				if (LoginActivity.this.univInput.getText().length() == 0) {
					LoginActivity.this.selectedUniv = null;
				}
			}
		};
		this.univInput.addTextChangedListener(textWatcher);

		this.univSearchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (LoginActivity.this.languageLayout.getVisibility() == View.VISIBLE)
					return;
				String univName = LoginActivity.this.univInput.getText().toString();

				// At least two non-space characters are needed; " a " trims to length 1 and only
				// shows a toast.
				if (univName.trim().length() < 2) {
					Toast.makeText(LoginActivity.this.context, AppConfig.messageStore.getString("alert_msg_28"), Toast.LENGTH_SHORT).show();
				} else {
					Session session = Session.getInstance();
					app.univ.AppConfig catalog = session.getUnivCatalog();
					LoginActivity.this.univList = catalog.searchUnivs(univName);

					if (LoginActivity.this.univList.size() > 0) {
						Spanned[] spanneds = new Spanned[LoginActivity.this.univList.size()];
						for (int i = 0; i < LoginActivity.this.univList.size(); i++) {
							StringBuffer html = new StringBuffer();
							// Each item shows the Korean name with the English name in smaller
							// text beneath it.
							html.append(((UnivRecord)LoginActivity.this.univList.get(i)).getUnivName()).append("<br/>").append("<small><small>").append(((UnivRecord)LoginActivity.this.univList.get(i)).getUnivNameEn()).append("</small></small>");
							spanneds[i] = Html.fromHtml(html.toString());
						}

						LoginActivity.this.dialogBuilder = new AlertDialog.Builder(LoginActivity.this)
								.setItems(spanneds, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										// The tapped position indexes univList, which was filled
										// by this same search.
										LoginActivity.this.selectedUniv = (UnivRecord) LoginActivity.this.univList.get(which);
										if (AppConfig.language.equals("en")) {
											LoginActivity.this.univInput.setText(((UnivRecord) LoginActivity.this.univList.get(which)).getUnivNameEn());
											LoginActivity.this.univLabel.setText(((UnivRecord) LoginActivity.this.univList.get(which)).getUnivNameEn());
										} else {
											LoginActivity.this.univInput.setText(((UnivRecord) LoginActivity.this.univList.get(which)).getUnivName());
											LoginActivity.this.univLabel.setText(((UnivRecord) LoginActivity.this.univList.get(which)).getUnivName());
										}
									}
								});
						LoginActivity.this.dialogBuilder.create().show();
					} else {
						Toast.makeText(LoginActivity.this.context, AppConfig.messageStore.getString("alert_msg_22"), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		this.univLabel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (LoginActivity.this.languageLayout.getVisibility() == View.VISIBLE) {
					return;
				}

				Session session = Session.getInstance();
				app.univ.AppConfig catalog = session.getUnivCatalog();
				// The label lists whatever searchUnivs returns for an empty query.
				LoginActivity.this.univList = catalog.searchUnivs("");

				if (LoginActivity.this.univList.size() > 0) {
					Spanned[] spanneds = new Spanned[LoginActivity.this.univList.size()];
					for (int i = 0; i < LoginActivity.this.univList.size(); i++) {
						StringBuffer html = new StringBuffer();
						html.append("<small>" + ((UnivRecord) LoginActivity.this.univList.get(i)).getUnivName() + "</small>");
						html.append("<br/>");
						html.append("<small><small>" +((UnivRecord) LoginActivity.this.univList.get(i)).getUnivNameEn() + "</small></small>");
						spanneds[i] = Html.fromHtml(html.toString());
					}

					LoginActivity.this.dialogBuilder = new AlertDialog.Builder(LoginActivity.this)
							.setItems(spanneds, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									LoginActivity.this.selectedUniv = (UnivRecord) LoginActivity.this.univList.get(which);
									if (AppConfig.language.equals("en")) {
										LoginActivity.this.univInput.setText(((UnivRecord) LoginActivity.this.univList.get(which)).getUnivNameEn());
										LoginActivity.this.univLabel.setText(((UnivRecord) LoginActivity.this.univList.get(which)).getUnivNameEn());
									} else {
										LoginActivity.this.univInput.setText(((UnivRecord) LoginActivity.this.univList.get(which)).getUnivName());
										LoginActivity.this.univLabel.setText(((UnivRecord) LoginActivity.this.univList.get(which)).getUnivName());
									}
								}
							});

					LoginActivity.this.dialogBuilder.create().show();
				} else {
					Toast.makeText(LoginActivity.this.context, AppConfig.messageStore.getString("alert_msg_22"), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Unchecking ID saving also unchecks password saving, and the next listener does the
		// reverse, so a password is never saved without its ID.
		this.saveIdCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox)v;
				if (!checkBox.isChecked()) {
					LoginActivity.this.savePwdCheckBox.setChecked(false);
				}
			}
		});

		this.savePwdCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox)v;
				if (checkBox.isChecked()) {
					LoginActivity.this.saveIdCheckBox.setChecked(true);
				}
			}
		});

		this.loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicks are ignored while the language chooser is open.
				if (LoginActivity.this.languageLayout.getVisibility() == View.VISIBLE) {
					return;
				}
				String id = LoginActivity.this.idInput.getText().toString();

				if (LoginActivity.this.selectedUniv == null) {
					MessageDialog.createNotify(LoginActivity.this, AppConfig.messageStore.getString("alert_msg_23")).show();
				} else if (id.trim().length() == 0) {
					MessageDialog.createNotify(LoginActivity.this, AppConfig.messageStore.getString("alert_msg_24")).show();
				} else {
					SharedPreferences prefs = LoginActivity.this.getSharedPreferences("SaveUserInfo", MODE_PRIVATE);
					String choiceLang = null;

					if (prefs != null) {
						choiceLang = prefs.getString("choiceLanguage", null);
					}

					// A returning user who has a saved language and keeps the restored ID logs in
					// directly with the current language; otherwise a university with English
					// support opens the chooser, and any other is set to Korean.
					if (choiceLang != null && decryptedId != null && id.equals(decryptedId)) {
						login();
					} else {
						if (LoginActivity.this.selectedUniv.getEngYn().equals("Y")) {
							LoginActivity.this.languageLayout.setVisibility(View.VISIBLE);
						} else {
							AppConfig.language = "ko";
							login();
						}
					}
				}
			}
		});

		AppInfo appInfo = new AppInfo(getApplicationContext());
		Session session = Session.getInstance();
		String ver = appInfo.getVersionName();
		// "none" turns the update check off.
		String releaseVer = session.getUnivCatalog().getReleaseVersion();
		if (!releaseVer.equals("none")) {
			// A result of 1 means the released version is newer than the installed one.
			if (VersionComparator.compareVersions(releaseVer, ver) == 1) {
				final String releaseAppUp = session.getUnivCatalog().getReleaseAppUpdate();
				final String releaseUrl = session.getUnivCatalog().getReleaseUrl();
				MessageDialog dialog = MessageDialog.createNotify(this, AppConfig.messageStore.getFormattedText("alert_msg_19_an", releaseVer));
				dialog.setPositiveButton(AppConfig.messageStore.getString("text_update"));
				// The update is optional when the forced-update value is null, "N" or older than
				// the installed version; otherwise the dialog has no cancel button.
				if (releaseAppUp == null || releaseAppUp.equals("N") || VersionComparator.compareVersions(releaseAppUp, ver) < 0){
					dialog.setNegativeButton(AppConfig.messageStore.getString("text_cancel"));
					dialog.setResultListener(new MessageDialog.ResultListener() {
						public void onResult(MessageDialog.ButtonType buttonType) {
							if (MessageDialog.ButtonType.POSITIVE == buttonType) {
								Uri uri = Uri.parse(releaseUrl);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								LoginActivity.this.startActivity(intent);
							}
						}
					});
				}else{
					// 강제 업데이트: 어떤 버튼이든 앱을 종료함
					dialog.setResultListener(new MessageDialog.ResultListener() {
						public void onResult(MessageDialog.ButtonType buttonType) {
							if (MessageDialog.ButtonType.POSITIVE == buttonType) {
								Uri uri = Uri.parse(releaseUrl);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);

								// FLAG_ACTIVITY_NEW_TASK lets the browser run on its own, since
								// the process exits right after.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								LoginActivity.this.startActivity(intent);
							}
							// In the forced case every button ends the process, with or without
							// opening the update page.
							System.exit(0);
						}
					});
				}

				dialog.show();
			}
		}

    }

	protected View.OnClickListener languageClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Any view other than the English button selects Korean.
			if (v == englishButton) {
				AppConfig.language = "en";
			} else {
				AppConfig.language = "ko";
			}

            // login only starts the request and shows the loading dialog, so hiding the chooser
            // afterwards still happens at once.
            login();
            LoginActivity.this.languageLayout.setVisibility(View.GONE);
		}
	};

    /**
     * The override has an empty body, so nothing runs here on focus changes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * 시스템 뒤로 가기 키 처리.
     * 대기열(quaviFen) 처리 중에는 뒤로 가기 차단.
     * 그 외에는 System.exit(0) 으로 앱 완전 종료.
     */
    @Override
	public void onBackPressed() {
		if (!quaviFen.isIdle()) {
			return;
		}
		System.gc();

		// MainActivity.instance is null when the main screen was never created; otherwise it is
		// told to finish before the process exits.
		MainActivity mAct = MainActivity.instance;

		if(mAct != null) mAct.finishApp();
		System.exit(0);
	}
}
