package com.selnedor.game.util;

/**
 * The file attached to a multipart POST: its path, the form field name and the file name sent.
 */
public class HttpRequestAttachmentParams {
private final String filePath;
private final String name;
private final String fileName;

/**
 * All three are fixed at construction; fileName is the name sent, which may differ from the name
 * in filePath.
 */
public HttpRequestAttachmentParams(String filePath, String name, String fileName) {
	this.filePath = filePath;
	this.name = name;
	this.fileName = fileName;
}

public String getFilePath() {
	return this.filePath;
}
public String getName() {
	return this.name;
}
public String getFileName() {
	return this.fileName;
}
}
