/*
 * Protocol vocabulary for the camera web API, gathered as compile-time string constants. It holds
 * command names, keys of request and response data, string values for the camera mode, and numeric
 * defaults that mark an argument as not given. Any class can use them as WebApi.NAME, or
 * unqualified by implementing the interface.
 */
package com.renvetro.everio_sync_v1.middle.webapi;

/**
 * Holds only constants, so implementing it adds no methods.
 */
public interface WebApi {
	/* Command */
	public static final String CTRL = "Ctrl";
	/**
	 * Command names, used verbatim and case-sensitive; each must match the camera's spelling
	 * exactly.
	 */
	public static final String CTRL_CMD_END = "End";
	public static final String CTRL_LOC = "LocationCtrl";
	public static final String GET_STATUS = "GetCamStatus";
	public static final String SET_CTRL = "SetCamCtrl";
	public static final String SET_LOC = "SetLocation";
	public static final String SET_MONI_START = "MonitorStart";
	public static final String SET_MONI_STOP = "MonitorStop";
	public static final String SET_AV_START = "StartAvTransfer";
	public static final String SET_AV_CANCEL = "CancelAvTransfer";
	public static final String GET_AV_STATUS = "GetAvTransferStatus";
	public static final String GET_DIGEST_INFO = "GetDigestInfo";
	public static final String GET_FEATURE = "GetCamFeature";
	public static final String GET_MEDIA_INFO = "GetMediaInfo";
	public static final String GET_MEDIA_TOTAL = "GetMediaTotal";
	public static final String SET_CTRL_LOC = "SetCamCtrlLocation";
	/**
	 * The search token is a single fixed string and must be sent exactly as written.
	 */
	public static final String SEARCH = "Search_Everio2012Regular";
	public static final String SET_FORMAT = "SetVideoIndexFormat";
	
	/* Data */
	public static final String CMD = "Command";
	public static final String HOST = "Host";
	public static final String AUDIO = "Audio";
	public static final String VIDEO = "Video";
	public static final String AC_EXIST = "AcExist";
	public static final String FREE_SPACE = "FreeSpace";
	public static final String MODE = "CamMode";
	public static final String RES="Result";
	public static final String REQ="Requested";
	public static final String SPEED = "Speed";
	public static final String COURSE = "Course";
	public static final String LATITUDE = "Latitude";
	public static final String LONGITUDE = "Longitude";
	public static final String ALTITUDE = "Altitude";
	public static final String PATH = "Path";
	public static final String DATE_TIME = "DateTime";
	public static final String BATT_LEVEL = "BatteryLevel";
	public static final String ZOOM_LEVEL = "ZoomLevel";
	public static final String MOTION = "CamMotion";
	public static final String MOTION_NORMAL = "Normal";
	public static final String MOTION_RECORDING = "Recording";
	/**
	 * The E_ group includes the "Success" value alongside the error values, so one key can be
	 * compared against any of them.
	 */
	public static final String E_REQUEST = "RequestError";
	public static final String E_SEQUENCE = "SequenceError";
	public static final String E_IMPOSSIBLE = "ImpossibleError";
	public static final String E_ILLEGAL = "IllegalError";
	public static final String E_DISABLE = "DisableError";
	public static final String E_SUCCESS = "Success";
	public static final String E_SESSION = "SessionError";
	public static final String E_SIZE = "SizeError";
	public static final String SESSION_PATH = "SessionPath";
	public static final String SESSION_INTERVAL = "SessionInterval";
	public static final String HEIGHT = "Height";
	public static final String WIDTH = "Width";
	public static final String CAMERA_NAME = "CamName";
	public static final String CAMERA_VERSION = "CamVer";
	public static final String WIFI_DIRECT = "WiFiDirect";
	public static final String HIGH_DEF = "HiDefinition";
	public static final String DURATION = "Duration";
	public static final String START_SEC = "StartTime";
	public static final String INDEX_FORMAT = "CamIndexVideoFormat";
	public static final String FORMAT = "Format";
	public static final String REDUCED = "ReducedSize";
	public static final String TOTAL = "TotalCount";
	public static final String RES_COUNT = "ResCount";
	public static final String DATA = "Data";
	public static final String LAST_DATE = "LastDate";
	public static final String REQ_COUNT = "ReqCount";
	public static final String START_INDEX = "StartIndexNum";
	public static final String PARAMS = "Params";
	public static final String VIDEO_FORMATS = "IndexVideoFormat";
	public static final String MEDIA_LIST = "MediaList";
	public static final String FRAME_RATE = "FrameRate";
	public static final String PATH_THUMBNAIL = "ThumbnailPath";
	public static final String ASPECT_RATIO = "AspectRatio";
	/**
	 * The MIME strings keep their surrounding double quotes and write the slash as
	 * backslash-slash. The video one is the 12-character text "video\/mp4" with quotes. Any
	 * comparison needs text in that same quoted, escaped form.
	 */
	public static final String MIME_TYPE_VIDEO = "\"video\\/mp4\"";
	public static final String MIME_TYPE_IMAGE = "\"image\\/jpeg\"";
	public static final String REQ_TYPE = "RequestType";
	public static final String PATH_STATUS = "StatusPath";
	public static final String VALID = "Valid";
	public static final String PORT = "Port";
	public static final String SCHEME = "Scheme";
	public static final String TOTAL_POINTS = "TotalPoints";
	public static final String TIME_LIST = "TimeList";
	public static final String INDEX = "IndexNum";
	public static final String PROGRESS = "ProgressNumerator";
	public static final String PROGRESS_MAX = "ProgressDenominator";
	public static final String READY = "ReadyStatus";
	
	/* Value(StringType) */
	public static final String UNKNOWN = "Unknown";
	public static final String MODE_MONITOR = "Monitor";
	public static final String MODE_INDEX_VIDEO = "VideoIndex";
	public static final String MODE_INDEX_PHOTO = "StillImageIndex";
	
	/* 無効値(引数のデフォルト値) */
	public static final int ALTITUDE_DISABLE = Short.MIN_VALUE;
	public static final float COURSE_DISABLE = (float)-1.0;
	public static final float SPEED_DISABLE = (float)-1.0;
}
