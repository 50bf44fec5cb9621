package com.renvetro.everio_sync_v1.middle.webapi;

import com.renvetro.everio_sync_v1.platform.data.DataBundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one answer of the camera: { "Requested": command, "Result": "Success" or an error,
 * "Data": { ... } }. Text that is no such JSON object throws IllegalArgumentException.
 */
public class CommandParser {

	private final JSONObject response;

	public CommandParser(String text) {
		try {
			response = new JSONObject(text);
		} catch (JSONException | NullPointerException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getRequested() {
		return response.optString(WebApi.REQ);
	}

	public String getResult() {
		return response.optString(WebApi.RES);
	}

	public DataBundle getData() {
		return new DataBundle(response.optJSONObject(WebApi.DATA));
	}

	public boolean isSuccess() {
		return WebApi.E_SUCCESS.equals(getResult());
	}

	public boolean isErrorSession() {
		return WebApi.E_SESSION.equals(getResult());
	}

	public boolean isErrorSize() {
		return WebApi.E_SIZE.equals(getResult());
	}

	public boolean isSearch() {
		return WebApi.SEARCH.equals(getRequested());
	}

	public boolean isGetCamStatus() {
		return WebApi.GET_STATUS.equals(getRequested());
	}

	public DataBundle getCameraStatus() {
		return getData();
	}

	public boolean isGetAvTransferStatus() {
		return WebApi.GET_AV_STATUS.equals(getRequested());
	}

	public boolean isTransferReady() {
		return getData().getBool(WebApi.READY);
	}

	public String getTransferPath() {
		return getData().getString(WebApi.PATH);
	}

	public int getTransferProgress() {
		return getData().getInt(WebApi.PROGRESS);
	}

	public int getTransferProgressMax() {
		return getData().getInt(WebApi.PROGRESS_MAX);
	}
}
