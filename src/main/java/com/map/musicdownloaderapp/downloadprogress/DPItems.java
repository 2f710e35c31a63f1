/*
 * Holds one download's details, all kept as strings: name, two status texts, location, URL,
 * reference id, database DID and percent downloaded. DPAdapter reads the name, status, reference
 * id and percent, and DBHelper deletes rows by the DID.
 */
package com.map.musicdownloaderapp.downloadprogress;

public class DPItems {
	String fileName;
	String fileStatus;
	String fileDownloadStatus;
	String fileLocation;
	String fileRefID;
	String fileURL;
	String fileDID;
	/**
	 * Kept as text that DPAdapter parses with Double.parseDouble, so it must be numeric before a
	 * row is drawn.
	 */
	String percentDownloaded;

	public String getFileDID() {
		return fileDID;
	}

	public void setFileDID(String fileDID) {
		this.fileDID = fileDID;
	}

	public String getFileURL() {
		return fileURL;
	}

	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
	}

	public String getFileRefID() {
		return fileRefID;
	}

	public void setFileRefID(String fileRefID) {
		this.fileRefID = fileRefID;
	}

	public String getFileStatus() {
		return fileStatus;
	}

	public void setFileStatus(String fileStatus) {
		this.fileStatus = fileStatus;
	}

	public String getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	public String getPercentDownloaded() {
		return percentDownloaded;
	}

	public void setPercentDownloaded(String percentDownloaded) {
		this.percentDownloaded = percentDownloaded;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileDownloadStatus() {
		return fileDownloadStatus;
	}

	public void setFileDownloadStatus(String fileDownloadStatus) {
		this.fileDownloadStatus = fileDownloadStatus;
	}
}
