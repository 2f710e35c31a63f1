package com.map.musicdownloaderapp.results;

/**
 * Holder for one search or download result. fileURL is the link the page reported (a search hit
 * or a file name relative to the page), siteURL the page it came from.
 */
public class ResultsItems {
	String fileName;
	String fileURL;
	String siteURL;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileURL() {
		return fileURL;
	}

	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
	}

	public String getSiteURL() {
		return siteURL;
	}

	public void setSiteURL(String siteURL) {
		this.siteURL = siteURL;
	}
}
