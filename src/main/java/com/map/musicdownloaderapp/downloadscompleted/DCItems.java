/*
 * Holds the name, path and type of one file in the completed-downloads list, as plain fields with
 * getters and setters. The fields have package access, so classes in the same package can also set
 * them directly.
 */
package com.map.musicdownloaderapp.downloadscompleted;

/**
 * Holder for one downloaded file; fileType is "audio" or "video".
 */
public class DCItems {
	String fileName;
	String filePath;
	String fileType;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
}
