/*
 * Pairs a download status with the request parameters that produced it; succeeded() treats only
 * DOWNLOADED as success.
 */
package com.selnedor.game.util;

public class AsyncHttpFileRequestResult {
	public FileDownloadManagerBase.Status	status;
	public AsyncHttpFileRequestParam		request_params;
	
	public AsyncHttpFileRequestResult(FileDownloadManagerBase.Status new_status, AsyncHttpFileRequestParam final_request_params) {
		status 			= new_status;
		request_params	= final_request_params;
	}
	
	public boolean succeeded() {
		return status == FileDownloadManagerBase.Status.DOWNLOADED;
	}
}
