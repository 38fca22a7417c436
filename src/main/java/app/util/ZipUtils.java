package app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.AppConfig;

public abstract class ZipUtils {
	/**
	 * Zip 파일 압축해제
	 * @param inputStream - zip 스트림, extractPath - 압축해제 위치
	 * @return void
	 * @throws IOException when the archive cannot be read or written out, or has an entry outside extractPath
	 */
	public static void unzip(InputStream inputStream, String extractPath) throws IOException {
		ZipInputStream zis = null;
		BufferedOutputStream bufferedOutputStream = null;
		try {
			zis = new ZipInputStream(new BufferedInputStream(inputStream));
			ZipEntry zipEntry = null;
			byte[] eachBuffer = new byte[4096];
			// getNextEntry returns null after the last entry. Each entry is read from the same
			// stream until read returns -1.
			while ( (zipEntry = zis.getNextEntry()) != null) {
				
				//기존  ZIP 파일을  읽을 때 취약점의 결함을 제거합니다.
				// ZipEntry에서 읽은 entry의 파일 이름에서 '../'이 있을 
				// 수 있으므로. Path Traversal 취약점을 보완
				File file = new File(extractPath + File.separator + zipEntry.getName());
				
				try {
					// Each entry's target must resolve inside extractPath before anything is
					// written for it.
					ensureZipPathSafety(file,
							extractPath + File.separator);
				} catch (Exception ex) {
					
					AppConfig.logger.error("hee7",
							"ensureZipPathSafety check error = "
							+ ex.getMessage());
					// The first rejected entry stops all extraction and fails it. Entries already
					// written are kept.
					throw new IOException(ex.getMessage());
				}
				
				if(zipEntry.isDirectory()){
					file.mkdirs();
				}else{
					// Parent folders are created here because a file entry can come before, or
					// without, its directory entry.
					File file2 = new File(file.getParent());	// init extract folder.
					if(!file2.exists()) {// if not exist create folder.
						file2.mkdirs();	// folder create.
					}
					
					// write file
					if(!file.isDirectory()){
						// write file
						bufferedOutputStream = 
								new BufferedOutputStream(new FileOutputStream(file), eachBuffer.length);
						
						int iCount = -1;
						while ( (iCount = zis.read(eachBuffer, 0, eachBuffer.length) ) != -1 ) {
							bufferedOutputStream.write(eachBuffer, 0, iCount);
						}
						bufferedOutputStream.flush();
						// Each entry gets its own output stream, closed here. The finally block
						// only handles a stream left open by an exception.
						bufferedOutputStream.close();
					}
				}
			}
		} catch (FileNotFoundException fnfe) {
			AppConfig.logger.error("hee", "Zip FileNotFoundException " + fnfe.getMessage());
			throw fnfe;
		} catch(IOException ioe) {
			AppConfig.logger.error("hee", "Zip IOException " + ioe.getMessage());
			throw ioe;
		}finally{
			// Close
			if(bufferedOutputStream != null){
				try{
					bufferedOutputStream.close();
				}catch(Exception e){
					AppConfig.logger.error("hee1", "bufferedOutputStream.close fail : " + e);
				}
			}
			
			if(zis != null){
				try{
					zis.close();
				}catch(Exception e){
					AppConfig.logger.error("hee1", "zipInputStream.close fail : " + e);
				}
			}
		}
	}
	private static void ensureZipPathSafety(final File outputFile, final String destDirectory) throws Exception {
		//디렉토리인 경우 오버라이팅을 막기 위해서 canonicalPath 의 끝부분에 separator 를 붙여줍니다.
		String canonicalPath = new File(destDirectory).getCanonicalPath();
		String outputPath = outputFile.getCanonicalPath();
		
		// The appended separator keeps sibling folders out. With destination /data/out, the entry
		// "../out2/x" resolves to /data/out2/x. That starts with "/data/out" but not "/data/out/",
		// so it is rejected. The equals check admits an entry that resolves to the destination
		// itself.
		if (!outputPath.equals(canonicalPath) && !outputPath.startsWith(canonicalPath + File.separator)) {
			throw new Exception("Found Zip Path Traversal Vulnerability");
		}
	}
}
