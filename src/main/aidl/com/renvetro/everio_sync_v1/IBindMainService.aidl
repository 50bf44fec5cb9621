package com.renvetro.everio_sync_v1;

import com.renvetro.everio_sync_v1.platform.data.DataBundle;
import com.renvetro.everio_sync_v1.platform.http.ConnectInfo;

/** What the screens ask of MainService through its binder. */
interface IBindMainService {
	int getState();
	void setEulaOk();
	void setDemoMode();
	void setExit();
	boolean start();
	boolean setUrl(String url);
	boolean setAuth(String id, String pw);
	ConnectInfo getConnectInfo();
	DataBundle getCameraStatus();
	DataBundle getCameraFeature();
	boolean startDownload(int index, int startPoint, int duration);
	boolean stopDownload();
	boolean clearDownloadFinished();
	boolean setDownloadFinished();
	boolean clearDownloadError();
	boolean clearDownloadErrorSize();
	int getDownloadState();
	String getDownloadUri();
	boolean isLocationValid();
	boolean clearLocationForceOff();
	boolean isLocationForceOff();
	boolean startMonitor();
	boolean stopMonitor();
	void stop();
	boolean setLocationSwitchChanged();
	boolean isMonitorImpossible();
}
