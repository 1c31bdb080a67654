/*
 * Asks the server whether a newer build of the game client exists. The constructor captures the
 * current version name and code, a source id and an optional checksum. prepareRequestOther sends
 * them with the game's gid and an api_token from GameUtil.getSig. parseData fills a VersionInfo
 * from the result object with the update flag, latest version, download URL, update notes, force
 * and incremental flags, and checksum. Fields missing from the result leave VersionInfo at its own
 * defaults.
 */
package com.evrovan.gamecenter.sdk.http.transcation;

import com.evrovan.gamecenter.sdk.SogouGamePlatform;
import com.evrovan.gamecenter.sdk.bean.VersionInfo;
import com.evrovan.gamecenter.sdk.http.BaseHttpTransaction;
import com.evrovan.gamecenter.sdk.http.HttpCallback;
import com.evrovan.gamecenter.sdk.http.HttpErrorUtil;
import com.evrovan.gamecenter.sdk.http.ResponseEntity;
import com.evrovan.gamecenter.sdk.util.GameUtil;
import com.evrovan.gamecenter.sdk.util.Logger;

import java.net.URLEncoder;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionTranscation extends BaseHttpTransaction {

    private static final String TAG = CheckVersionTranscation.class.getSimpleName();

    private String versionName;
    /**
     * Sent as its decimal string, e.g. 42 becomes "42", both as a parameter and in the signed
     * pair.
     */
    private int versionCode;
    private String sourceId;    
    /**
     * Optional: when null it is neither sent nor signed.
     */
    private String checksum;

    public CheckVersionTranscation(boolean isDevelopModel, HttpCallback callback, String versionName, int versionCode, String sourceId, String checksum) {
        super(isDevelopModel, callback);
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.sourceId = sourceId;
        this.checksum = checksum;
    }

    @Override
    public void prepareRequestOther() {
        setParam("version_name", versionName);
        setParam("version_code", versionCode + "");
        // gid is read from the platform singleton at request time, both here and for the signed
        // set, and is not kept in a field.
        setParam("gid", SogouGamePlatform.getInstance().getAppInfo().gid + "");
        setParam("source",sourceId);
        if(checksum!=null)setParam("checksum",checksum);
        // The set sorts the pairs as checksum, gid, source, version_code, version_name, regardless
        // of the order in which they are added.
        SortedSet<String> set = new TreeSet<String>();
        try {
            set.add("version_name=" + URLEncoder.encode(versionName, "utf-8"));
            set.add("version_code=" + URLEncoder.encode(versionCode + "", "utf-8"));
            set.add("gid=" + URLEncoder.encode(SogouGamePlatform.getInstance().getAppInfo().gid + "", "utf-8"));
            set.add("source=" + sourceId);
            if(checksum!=null)set.add("checksum="+checksum);
        } catch (Exception e) {
            // If an add throws, e.g. URLEncoder on a null versionName, that pair and all later
            // ones are left out of the signature, though every parameter set above is still sent.
            e.printStackTrace();
        }
        setParam("api_token", GameUtil.getSig(set));
    }

    @Override
    public ResponseEntity parseData(String content) {
        Logger.d(TAG, "parseData:" + content);
        ResponseEntity entity = new ResponseEntity();

        int erorCode = 0;

        String msg = "";
        try {
            JSONObject jsonObj = new JSONObject(content);

            if (!jsonObj.isNull("error")) {
                JSONObject jerror = jsonObj.getJSONObject("error");

                if (!jerror.isNull("code")) {
                    erorCode = jerror.getInt("code");
                }

                if (!jerror.isNull("message")) {
                    msg = jerror.getString("message");
                }
            }

            // Each result field is optional, but a value of the wrong type throws and the whole
            // reply becomes -3 with no VersionInfo.
            if (!jsonObj.isNull("result")) {
                JSONObject resultObj = jsonObj.getJSONObject("result");
                VersionInfo vi = new VersionInfo();

                if (!resultObj.isNull("should_update")) {
                    Boolean shouldUpdate = resultObj.getBoolean("should_update");
                    vi.setShouldUpdate(shouldUpdate);
                }

                if (!resultObj.isNull("version_name")) {
                    // This local, like versionCode below, shadows the field of the same name; the
                    // fields keep the values that were sent.
                    String versionName = resultObj.getString("version_name");
                    vi.setVersionName(versionName);
                }

                if (!resultObj.isNull("version_code")) {
                    int versionCode = resultObj.getInt("version_code");
                    vi.setVersionCode(versionCode);
                }

                if (!resultObj.isNull("download_url")) {
                    String downlaodUrl = resultObj.getString("download_url");
                    vi.setDownloadUrl(downlaodUrl);
                }
                if (!resultObj.isNull("update_info")) {
                    String updateInfo = resultObj.getString("update_info");
                    vi.setUpdateInfo(updateInfo);
                }
                if (!resultObj.isNull("is_force_update")) {
                    Boolean isForce = resultObj.getBoolean("is_force_update");
                    vi.setIsForceUpdate(isForce);
                }
                if (!resultObj.isNull("incremental_updates")) {
                    boolean incrementaUpdates = resultObj.getBoolean("incremental_updates");
                    vi.setIncrementalUpdates(incrementaUpdates);
                }
                // The checksum returned here is only stored on VersionInfo; this class does not
                // compare it with the checksum that was sent.
                if(!resultObj.isNull("checksum")){
                    String checkSum = resultObj.getString("checksum");
                    vi.setCheckSum(checkSum);
                }
                entity.setData(vi);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            entity.setCode(-3);
            entity.setMsg(HttpErrorUtil.getErrorMsg(-3, ""));
            return entity;
        }
        entity.setCode(erorCode);
        entity.setMsg(msg);
        return entity;
    }

    @Override
    public String getDevelopUrl() {
        return "https://test-server.example/api/v1/app/check_update";
    }

    @Override
    public String getBasicUrl() {
        return "https://main-server.example/api/v1/app/check_update";
    }

    @Override
    public String logTag() {
        // The literal equals TAG, since getSimpleName returns the class name, so either spelling
        // tags logs the same way.
        return "CheckVersionTranscation";
    }

}
