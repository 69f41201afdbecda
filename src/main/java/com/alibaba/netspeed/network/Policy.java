/*
 * Fetches a remote probe policy over HTTPS, turns it into scheduled network detection tasks, and
 * keeps it in files under the storage path. syncPolicy downloads the JSON and parsePolicy applies
 * geo data, log credentials and the pull period, then acts on the "action" field: do nothing, run
 * a one-off policy, delete the policy, or build a BusinessPolicy held in mBusinessPolicy and saved
 * to a per-key file. BusinessPolicy keeps only destinations that pass the region, OS and
 * device-sampling filters, and groups their targets into PolicyExecuteUnits keyed by interval.
 * executeBusinessPolicy lets each unit start a worker thread when its interval is due, and the
 * thread passes targets to executeOneTask, which builds a protocol config and starts it through
 * Diagnosis. pullPolicy loops forever and re-syncs once the circle period has passed.
 */
package com.alibaba.netspeed.network;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Policy {
    private static final String TAG = "ns-policy";
    /**
     * IP family preference codes. Destination maps its "prefer" string to one of these, and the
     * code is copied into each Target and then into config.prefer.
     */
    private static final int PREFER_V4 = 0;
    private static final int PREFER_V6 = 1;
    private static final int ONLY_V4 = 2;
    private static final int ONLY_V6 = 3;
    /**
     * Wall-clock millis of the last sync attempt, read by isPullPolicy. resetPolicyPullTime sets
     * it to 0 so the next pullPolicy check pulls at once.
     */
    static long mLastPolicyPullTime = 0;
    /**
     * Seconds between policy pulls. Any response with a "circle" field replaces it, e.g. 600 means
     * a pull at most every 600000 ms.
     */
    static int mCircle = 10 * 60;// 600s
    private static String policyDomain = "er.ns.aliyuncs.com";
    /**
     * Lazy cache for getPolicy. Once a ".policy" file has been read, the file is not read again.
     */
    private static JSONObject mPolicy = null;
    /**
     * Periodic policy currently in effect. parsePolicy sets it only on its non-special action
     * branch, and deletePolicy clears it so getBusinessPolicy rebuilds it from file on the next
     * call.
     */
    private static BusinessPolicy mBusinessPolicy = null;
    /**
     * Set true only by priority "business" and reset only when priority is absent; any other
     * priority value leaves the previous value.
     */
    private static boolean mBusinessFirst = false;
    /**
     * Limits syncPolicyOnce to one "inner" sync per process. It is set whenever a policy key
     * existed, even if the request itself failed.
     */
    private static boolean hadSyncPolicy = false;

    public static void syncPolicy(String policyKey, String biz) {
        // The query is built by plain concatenation without URL encoding. policyVersion is taken
        // from the held business policy, and getBusinessPolicy may first load it from file, so it
        // is 0 when no policy exists.
        String uri = "https://" + getPolicyDomain() + "/policy?policyKey=" + policyKey + "&policyVersion="
                + getPolicyVersion() + "&" + "aliyunId=" + Utils.getAliyunUid() + "&ipaAppId=" + Utils.getIpaAppId() +
                "&deviceId=" + Utils.getDeviceId() + "&sdkVer=" + Version.getVersion();
        // Only null skips the parameter; pullPolicy passes "" and still appends an empty "&biz=".
        if (biz != null) {
            uri += "&biz=" + biz;
        }
        Log.i(TAG, "syncPolicy now");
        try {
            // The time is stamped before connecting, so a failed or slow request also holds the
            // next periodic pull back for a full circle.
            mLastPolicyPullTime = System.currentTimeMillis();
            URL url = new URL(uri);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(20000);
            con.setUseCaches(false);
            con.connect();
            int code = con.getResponseCode();
            Log.i(TAG, "syncPolicy code " + code);
            // Any status other than 200 is ignored: nothing is parsed and the stored policy stays
            // as it was.
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = con.getInputStream();
                byte[] buffer = new byte[10240];
                int len;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Reads the whole body in 10 KB chunks until read returns -1 (or 0) at end of
                // stream.
                while ((len = inputStream.read(buffer)) > 0) {
                    bos.write(buffer, 0, len);
                }
                inputStream.close();
                byte[] bytes = bos.toByteArray();
                String strJson = new String(bytes, "utf-8");
                JSONObject policyJson = new JSONObject(strJson);
                // parsePolicy has already applied credentials, geo and circle by this point. It
                // returns true only when it built a new periodic BusinessPolicy.
                boolean hadPolicy = parsePolicy(policyJson);
                // Credentials stay in memory through parsePolicy but are removed before the file
                // write, so the stored copy holds only the probe policy plus geo.
                if (hadPolicy) { // 仅保存探测策略
                    policyJson.remove("slsCred");
                    policyJson.remove("slsCredSg");
                    storeBusinessPolicy(policyJson);
                }
                else { // 仅更新已保存策略中的geo信息
                    // For none, once, delete or failed parses, only the geo block of any already
                    // stored policy is refreshed.
                    updateOldPolicy(policyJson);
                }
            }
            con.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the "geo" object inside the stored business-policy file. This happens only when the
     * response geo has both ip_country_en and ip_isp_en and a stored file exists for the current
     * key. A JSON put failure is rethrown unchecked.
     */
    private static void updateOldPolicy(JSONObject policyJson) {
        JSONObject geoJson = policyJson.optJSONObject("geo");
        if (geoJson != null) {
            if (geoJson.has("ip_country_en") && geoJson.has("ip_isp_en")){
                JSONObject jsonObject = getBusinessPolicyJSON();
                if (jsonObject != null){
                    try {
                        jsonObject.put("geo", geoJson);
                        storeBusinessPolicy(jsonObject);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    /**
     * Gated first by Diagnosis.auxiliaryPolicy and then by hadSyncPolicy, so later calls return at
     * once.
     */
    static void syncPolicyOnce() {
        boolean policyDiagnose = Diagnosis.auxiliaryPolicy();
        if (!policyDiagnose) {
            Log.w(TAG, "auxiliary turn off");
            return;
        }
        if (hadSyncPolicy) {
            return;
        }
        String policyKey = Crypto.getPolicyKey();
        if (!Utils.isEmpty(policyKey)) {
            syncPolicy(policyKey, "inner");
            // syncPolicy swallows its own network and JSON errors, so the flag is set even when
            // nothing was received.
            hadSyncPolicy = true;
        }
    }

    /**
     * The file name contains the policy key, so each key has its own stored policy and a key
     * change reads a different file.
     */
    private static void storeBusinessPolicy(JSONObject policyJson) {
        String key = Crypto.getPolicyKey();
        String fileName = Utils.getStoragePath() + "/.business_policy_" + key;
        Utils.storeJsonObject(policyJson, fileName);
    }

    /**
     * Single shared JSON file that holds execute timestamps for persistent intervals; callers
     * rewrite the whole object.
     */
    public static void savePersistentConfig(JSONObject jsonObject) {
        String fileName = Utils.getStoragePath() + "/.persistent_config";
        Utils.storeJsonObject(jsonObject, fileName);
    }

    public static JSONObject getPersistentConfig() {
        String fileName = Utils.getStoragePath() + "/.persistent_config";
        return Utils.readJsonObject(fileName);
    }

    /**
     * Read-modify-write of the persistent config. A null or empty key writes under
     * "lastPolicyExecuteTime"; PolicyExecuteUnit uses keys such as "<ipaAppId>_600". A missing
     * file starts a fresh object.
     */
    public static void saveLastPolicyExecuteTime(String key, long timeMs) {
        JSONObject jsonObject = getPersistentConfig();
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        if (jsonObject != null) {
            try {
                if (key == null || key.equalsIgnoreCase("")) {
                    jsonObject.put("lastPolicyExecuteTime", timeMs);
                } else {
                    jsonObject.put(key, timeMs);
                }
                savePersistentConfig(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when the file, the key or a number is missing. Because of the 0 the unit treats
     * its interval as already elapsed and runs on the first execute.
     */
    public static long getLastPolicyExecuteTime(String key) {
        JSONObject jsonObject = getPersistentConfig();
        if (jsonObject != null) {
            try {
                Log.d(TAG, "getLastPolicyExecuteTime: \n" + jsonObject.toString());
                if (key == null || key.equalsIgnoreCase("")) {
                    return jsonObject.optLong("lastPolicyExecuteTime", 0);
                } else {
                    return jsonObject.optLong(key, 0);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Geo is parsed first, so the country id is set before BusinessPolicy.policyFilter compares
     * siteId against it. Credentials and circle are then applied regardless of the action.
     * hadExecute stays true, so each early return yields false and only a built periodic policy
     * yields true.
     */
    static boolean parsePolicy(JSONObject policyJson) {
        boolean hadExecute = true;
        try {
            parsePolicyGeo(policyJson);
            parsePolicy4SlsCred(policyJson);
            parsePolicyCircle(policyJson);
            String action = policyJson.optString("action", null);
            // A missing action is treated the same as "none".
            if (action == null || action.equalsIgnoreCase("none")) {
                return !hadExecute;
            } else if (action.equalsIgnoreCase("once")) {
                // A one-off policy runs immediately from the nested "policy" object and is not
                // stored; returning false makes syncPolicy only refresh geo in the stored file.
                executeOncePolicy(policyJson.optJSONObject("policy"));
                return !hadExecute;
            } else if (action.equalsIgnoreCase("delete") || action.equalsIgnoreCase("stop")
                    || action.equalsIgnoreCase("frozen")) {
                // All three actions remove the stored file and the in-memory policy; "frozen" also
                // calls the native setAppFrozen.
                deletePolicy();
                if (action.equalsIgnoreCase("frozen")) {
                    setAppFrozen();
                }
                return !hadExecute;
            } else {
                // Any other action expects two levels: the outer "policy" carries log endpoint
                // settings, and its own "policy" child holds the probe definition passed to
                // BusinessPolicy.
                JSONObject innerPolicyJson = policyJson.optJSONObject("policy");
                if (innerPolicyJson == null) return !hadExecute;
                // 如果策略存在sls信息，重置sls上报信息
                parsePolicy4Sls(innerPolicyJson);
                JSONObject policyQualityJson = innerPolicyJson.optJSONObject("policy");
                if (policyQualityJson == null) return !hadExecute;

                // An explicit periodicity of false is rejected here because one-off work must use
                // action "once"; an absent flag is accepted.
                if (policyQualityJson.has("periodicity") && !policyQualityJson.optBoolean("periodicity")) {
                    Log.e(TAG, "the policy not once and not periodicity, check policy config");
                    return !hadExecute;
                }

                // priority is read from the top-level response, not from the nested policy
                // objects.
                String priority = policyJson.optString("priority", null);
                if (priority == null) {
                    mBusinessFirst = false;
                } else if (priority.equalsIgnoreCase("business")) {
                    mBusinessFirst = true;
                }

                // The new object has fresh PolicyExecuteUnits, so non-persistent units start with
                // lastExecuteTime 0 and run on the next execute.
                mBusinessPolicy = new BusinessPolicy(policyQualityJson);
                return hadExecute;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return !hadExecute;
        }
    }

    /**
     * Builds a throwaway BusinessPolicy and triggers its units once. Non-persistent units have
     * lastExecuteTime 0, so they start right away; persistent ones still honour their saved time.
     */
    private static void executeOncePolicy(JSONObject policyJson) {
        if (policyJson == null) {
            return;
        }
        BusinessPolicy bp = new BusinessPolicy(policyJson);
        executeBusinessPolicy(bp);
    }

    /**
     * The geo object is stored both as the "default" connectivity IP info and in Utils, where
     * policyFilter later reads site, region and ISP values.
     */
    private static void parsePolicyGeo(JSONObject policyJson)
    {
        JSONObject ipInfoJson = policyJson.optJSONObject("geo");
        if (ipInfoJson == null)
            return;

        Channel.ConnectivityManagerDelegate.setIpInfoWithCode("default", ipInfoJson);
        Utils.setPolicyGeo(ipInfoJson);
        // optString without a fallback returns an empty string for a missing key, and that empty
        // value is then passed to setCountryId.
        String countryId = ipInfoJson.optString("ip_country_id");
        if (countryId == null)
            return;
        Utils.setCountryId(countryId);
    }

    /**
     * Top-level "slsCred" and "slsCredSg" objects go to Log as the domestic and oversea
     * credentials; either one may be absent.
     */
    private static void parsePolicy4SlsCred(JSONObject policyJson)
    {
        if (policyJson == null)
            return;
        // slsCred
        JSONObject jsonObject = policyJson.optJSONObject("slsCred");
        if (jsonObject != null) {
            Log.setSlsCred(jsonObject);
        }
        //slsCredSg
        JSONObject slsJson = policyJson.optJSONObject("slsCredSg");
        if (slsJson != null) {
            Log.setOverseaCred(slsJson);
        }
    }

    /**
     * Each endpoint/project/logstore triple is applied only when all three are non-empty, and the
     * domestic and oversea triples are handled independently.
     */
    private static void parsePolicy4Sls(JSONObject policyJson) {
        if (policyJson == null)
            return;

        String endpoint = policyJson.optString("slsEndpoint");
        String project = policyJson.optString("slsProject");
        String logstore = policyJson.optString("slsLogstore");
        if (!Utils.isEmpty(endpoint) && !Utils.isEmpty(project) && !Utils.isEmpty(logstore)) {
            Log.setSlsInfo(endpoint, project, logstore);
        }

        endpoint = policyJson.optString("slsOverseaEndpoint");
        project = policyJson.optString("slsOverseaProject");
        logstore = policyJson.optString("slsOverseaLogstore");
        if (!Utils.isEmpty(endpoint) && !Utils.isEmpty(project) && !Utils.isEmpty(logstore)) {
            Log.setOverseaSlsInfo(endpoint, project, logstore);
        }
    }

    /**
     * Reports the version of the held policy. Calling getBusinessPolicy may load and parse the
     * stored file as a side effect.
     */
    private static int getPolicyVersion() {
        BusinessPolicy businessPolicy = getBusinessPolicy();
        return businessPolicy != null ? businessPolicy.version : 0;
    }

    static boolean isBusinessFirst() {
        return mBusinessFirst;
    }

    static void resetPolicyPullTime() {
        mLastPolicyPullTime = 0;
    }

    /**
     * circle is in seconds; a value present but not numeric makes optInt fall back to the current
     * mCircle.
     */
    private static void parsePolicyCircle(JSONObject policyJson) {
        if (policyJson == null)
            return;
        if (policyJson.has("circle")) {
            mCircle = policyJson.optInt("circle", mCircle);
        }
    }

    /**
     * Pulling is disabled unless Utils.isExNetInfoEnable is true. With the default circle of 600,
     * a pull is due once more than 600000 ms have passed since mLastPolicyPullTime.
     */
    private static boolean isPullPolicy() {
        if (!Utils.isExNetInfoEnable()) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        return currentTime > mLastPolicyPullTime + mCircle * 1000;
    }

    public static native int appValid();

    private static native void setAppFrozen();

    private static native void updateSlsAkSk(String ak, String sk);

    /**
     * Never returns, so the caller must run it on its own thread. It checks every 60 s, so a pull
     * happens on the first minute tick after the circle has elapsed. Errors and interrupts are
     * logged, and the loop continues.
     */
    public static void pullPolicy() {
        while (true) {
            try {
                if (isPullPolicy()) {
                    String policyKey = Crypto.getPolicyKey();
                    if (!Utils.isEmpty(policyKey)) {
                        syncPolicy(policyKey, "");
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, "" + e.getMessage());
            }

            try {
                Thread.sleep(60 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads ".policy" only while the cache is null; a missing file leaves it null and the read is
     * retried on the next call.
     */
    static JSONObject getPolicy() {
        if (mPolicy == null) {
            String fileName = Utils.getStoragePath() + "/.policy";
            JSONObject jsonObject = Utils.readJsonObject(fileName);
            if (jsonObject != null) {
                mPolicy = jsonObject;
            }
        }
        return mPolicy;
    }

    /**
     * While no policy is held, each call re-reads the per-key file and runs the full parsePolicy
     * on it. This also re-applies the stored geo and circle and can change mBusinessFirst. Stored
     * files have no credentials, so those stay as they are.
     */
    static BusinessPolicy getBusinessPolicy() {
        if (mBusinessPolicy == null) {
            String policyKey = Crypto.getPolicyKey();
            if (policyKey == null || policyKey.equalsIgnoreCase("")) {
                return null;
            }
            String fileName = Utils.getStoragePath() + "/.business_policy_" + policyKey;
            JSONObject jsonObject = Utils.readJsonObject(fileName);
            if (jsonObject != null) {
                parsePolicy(jsonObject);
            }
        }
        return mBusinessPolicy;
    }

    /**
     * Returns the raw stored JSON without parsing; updateOldPolicy uses it to merge a fresh geo
     * block.
     */
    static JSONObject getBusinessPolicyJSON() {
        String policyKey = Crypto.getPolicyKey();
        if (policyKey == null || policyKey.equalsIgnoreCase("")) {
            return null;
        }
        String fileName = Utils.getStoragePath() + "/.business_policy_" + policyKey;
        return Utils.readJsonObject(fileName);
    }

    static String getPolicyDomain() {
        return policyDomain;
    }

    /**
     * Null or empty domains are ignored, so the default host stays in use.
     */
    static void setPoilicyDomain(String domain) {
        if (domain != null && !domain.equalsIgnoreCase("")) {
            policyDomain = domain;
        }
    }

    /**
     * Removes only the file of the current policy key; files for other keys are left in place.
     */
    static void deletePolicy() {
        String key = Crypto.getPolicyKey();
        String fileName = Utils.getStoragePath() + "/.business_policy_" + key;
        Utils.deleteFile(fileName);
        mBusinessPolicy = null;
    }

    /**
     * One schedule bucket: all targets from destinations sharing an interval and persistence flag,
     * run as one spaced-out pass per interval.
     */
    private static class PolicyExecuteUnit {
        ArrayList<Target> list = new ArrayList<>();
        int interval;
        long lastExecuteTime;
        /**
         * Set under the monitor in execute and cleared by the worker thread when its pass ends;
         * volatile makes the cleared value visible to later execute calls.
         */
        volatile boolean executing;

        boolean intervalPersistent;

        String traceId;

        /**
         * With intervalPersistent, the last run time survives restarts under
         * "<ipaAppId>_<interval>". For example, interval 600 gives key "<ipaAppId>_600", so the
         * first run after a restart waits for the rest of that interval.
         */
        public PolicyExecuteUnit(Destination destination) {
            interval = destination.interval;
            intervalPersistent = destination.intervalPersistent;
            if (intervalPersistent) {
                lastExecuteTime = Policy.getLastPolicyExecuteTime(Utils.getIpaAppId() + "_" + interval);
                Log.i(TAG, "PolicyExecuteUnit init lastExecuteTime " + lastExecuteTime);
            } else {
                lastExecuteTime = 0;
            }
            executing = false;
            list.addAll(destination.targets);
            shuffleList();
        }

        /**
         * Performs size random swaps so different devices probe the targets in different orders.
         */
        private void shuffleList() {
            int size = list.size();
            Random random = new Random();
            for (int i = 0; i < size; i++) {
                int r1 = random.nextInt(size);
                int r2 = random.nextInt(size);
                Target tmp = list.get(r1);
                list.set(r1, list.get(r2));
                list.set(r2, tmp);
            }
        }

        /**
         * Merges targets from a later destination with the same key and reshuffles the combined
         * list.
         */
        public void addList(ArrayList<Target> targets) {
            if (targets == null || targets.size() == 0) {
                return;
            }
            list.addAll(targets);
            shuffleList();
        }

        public synchronized void execute() {
            long currentTime = System.currentTimeMillis();
            // If the clock went backwards, the last run time is pulled back to now so the unit is
            // not blocked until the clock catches up.
            if (currentTime < lastExecuteTime) {
                lastExecuteTime = currentTime;
            }
            // interval is in seconds. With interval 600 and lastExecuteTime 1,000,000 ms, the next
            // pass may start at 1,600,000 ms or later.
            if (currentTime < lastExecuteTime + interval * 1000) {
                return;
            }
            // A due unit still skips while its previous pass is running; the interval restarts
            // only when a pass actually starts.
            if (executing) {
                return;
            }
            // The busy flag and timestamp are set inside the synchronized method. The worker
            // thread clears the volatile flag without the lock when it finishes.
            executing = true;
            // The start time of the pass is recorded, not its end, so the next pass may begin
            // while this one is still in progress.
            lastExecuteTime = currentTime;
            if (intervalPersistent) {
                Policy.saveLastPolicyExecuteTime(Utils.getIpaAppId() + "_" + interval, lastExecuteTime);
            }

            if (traceId != null && !traceId.equalsIgnoreCase("")) {
                Log.i(TAG, "run once policy execute unit: " + interval + ", traceId: " + traceId);
            } else {
                Log.i(TAG, "run policy execute unit: " + interval);
            }

            // A fresh thread per pass keeps the caller of executeBusinessPolicy from blocking
            // while targets are probed one by one.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Spreads one pass across the interval: pause = interval*1000/targetCount,
                    // clamped to 500..10000 ms. For 600 s and 40 targets, 15000 is clamped to
                    // 10000; for 600 s and 2000 targets, 300 is raised to 500. The list is
                    // non-empty because units come only from destinations with targets.
                    int interval = PolicyExecuteUnit.this.interval * 1000 / list.size();
                    if (interval < 500) {
                        interval = 500;
                    }
                    if (interval > 10000) {
                        interval = 10000;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        Target target = list.get(i);

                        try {
                            // A target with several comma-separated addresses probes one of them,
                            // chosen at random, per pass.
                            String tmpItem = target.items.get(0);
                            if (target.items.size() > 1) {
                                int index = new Random().nextInt(target.items.size());
                                tmpItem = target.items.get(index);
                            }
                            if (traceId != null && !traceId.equalsIgnoreCase("")) {
                                Log.i(TAG, "start detect " + tmpItem + "(at " + i + ") by protool " + target.protocol + " with interval " + interval + " with traceId: " + traceId);
                            } else {
                                Log.i(TAG, "start detect " + tmpItem + "(at " + i + ") by protool " + target.protocol + " with interval " + interval);
                            }
                            JSONObject jsonObject = null;
                            // Extra report data is attached only for a non-empty ipaAid combined
                            // with reportType "system"; otherwise userData is passed as null.
                            if (target.ipaAid != null && !target.ipaAid.equalsIgnoreCase("") && target.reportType != null && target.reportType.equalsIgnoreCase("system")) {
                                jsonObject = new JSONObject();
                                jsonObject.put("ipaAid", target.ipaAid);
                                jsonObject.put("reportType", target.reportType);
                            }
                            executeOneTask(target.protocol, tmpItem, traceId, target.prefer, target.multiPort,
                                    target.packetNum, target.packetInterval, target.packetSize, target.packetTimeout,
                                    target.enableCallback, target.policyContext, jsonObject);
                            Thread.sleep(interval);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared only after every target has been tried, which lets the next due
                    // execute start a new pass.
                    executing = false;
                }
            }).start();
        }
    }

    /**
     * Each unit checks on its own whether its interval has elapsed, so calling this often is
     * cheap. A switched-off policy or one with no destinations does nothing.
     */
    public static void executeBusinessPolicy(BusinessPolicy businessPolicy) {
        if (!businessPolicy.switcher) {
            return;
        }
        if (businessPolicy.destinations.size() <= 0) {
            return;
        }

        Set<String> keys = businessPolicy.executeMap.keySet();
        for (String key : keys) {
            PolicyExecuteUnit executeUnit = businessPolicy.executeMap.get(key);
            executeUnit.execute();
        }
    }

    /**
     * Turns one target string into the matching config and starts it through Diagnosis. Protocol
     * names are matched in lower case. Configs are tagged src "policy"; a non-empty traceId sets
     * taskId and changes src to "oncePolicy".
     */
    static void executeOneTask(String protocol, String target, String traceId, int prefer, boolean multiPort, int packetNum, int packetInterval, int packetSize, int packetTimeout, boolean enableCallback, String policyContext, Object userData) {
        switch (protocol.toLowerCase()) {
            case "ping": {
                DetectConfig config = new PingConfig(null, target, packetSize, packetNum, packetTimeout, null, userData);
                config.prefer = prefer;
                config.src = "policy";
                config.interval = packetInterval;
                config.enablePolicyCallback = enableCallback;
                config.policyContext = policyContext;
                if (traceId != null && !traceId.equalsIgnoreCase("")) {
                    config.taskId = traceId;
                    config.src = "oncePolicy";
                }
                config.setMultiplePortsDetect(multiPort);
                Diagnosis.startPing((PingConfig) config);
            }
            break;
            case "mtr": {
                // MTR uses a fixed maximum of 30 hops; packetNum and packetTimeout come from the
                // destination.
                int maxTTL = 30;
                int saveTTL = 1;
                DetectConfig config = new MtrConfig(null, target, maxTTL, saveTTL, packetNum, packetTimeout, null, userData);
                config.prefer = prefer;
                config.src = "policy";
                config.interval = packetInterval;
                config.enablePolicyCallback = enableCallback;
                config.policyContext = policyContext;
                if (traceId != null && !traceId.equalsIgnoreCase("")) {
                    config.taskId = traceId;
                    config.src = "oncePolicy";
                }
                config.setMultiplePortsDetect(multiPort);
                Diagnosis.startMtr((MtrConfig) config);
            }
            break;
            case "tcpping":
            case "tcp": {
                String ip = null;
                int port = 80;
                String[] tmpList = null;
                // "[addr]:port" is split on "[" or "]:", e.g. "[2001:db8::1]:443" gives ["",
                // "2001:db8::1", "443"]; otherwise "host:port" is split on ":". Fewer than three
                // bracketed parts drops the target silently.
                if (target.startsWith("[")) {
                    tmpList = target.split("\\[|\\]\\:");
                    if (tmpList.length < 3) {
                        return;
                    }
                    ip = tmpList[1];
                    port = Integer.parseInt(tmpList[2]);
                } else {
                    tmpList = target.split(":");
                    ip = tmpList[0];
                    port = Integer.parseInt(tmpList[1]);
                }

                DetectConfig config = new TcpPingConfig(null, ip, port, packetNum, packetTimeout, null, userData);
                config.prefer = prefer;
                config.src = "policy";
                config.interval = packetInterval;
                config.enablePolicyCallback = enableCallback;
                config.policyContext = policyContext;
                if (traceId != null && !traceId.equalsIgnoreCase("")) {
                    config.taskId = traceId;
                    config.src = "oncePolicy";
                }
                config.setMultiplePortsDetect(multiPort);
                Diagnosis.startTcpPing((TcpPingConfig) config);
            }
            break;
            case "httpping":
            case "http": {
                String url = target;
                // HTTP passes the whole URL; packet count, size, timeout and interval are not used
                // for it.
                DetectConfig config = new HttpConfig(null, url, null, null, userData);
                config.prefer = prefer;
                config.src = "policy";
                config.enablePolicyCallback = enableCallback;
                config.policyContext = policyContext;
                if (traceId != null && !traceId.equalsIgnoreCase("")) {
                    config.taskId = traceId;
                    config.src = "oncePolicy";
                }
                config.setMultiplePortsDetect(multiPort);
                Diagnosis.startHttpPing((HttpConfig) config);
            }
            break;
            case "dns":
            case "dnsa":
            case "dnsaaaa": {
                String originTarget = target;
                int timeout = packetTimeout;

                // "dns" and "dnsa" query A records and only "dnsaaaa" queries AAAA; packetTimeout
                // serves as the lookup timeout.
                String recordType = "A";
                if (protocol.equalsIgnoreCase("dnsaaaa")) {
                    recordType = "AAAA";
                }
                DetectConfig config = new DnsConfig(null, null, originTarget, recordType, timeout, null, userData);
                config.prefer = prefer;
                config.src = "policy";
                config.enablePolicyCallback = enableCallback;
                config.policyContext = policyContext;
                if (traceId != null && !traceId.equalsIgnoreCase("")) {
                    config.taskId = traceId;
                    config.src = "oncePolicy";
                }
                config.setMultiplePortsDetect(multiPort);
                Diagnosis.startDns((DnsConfig) config);
            }
            break;
            case "udp":
            case "quic": {

                String ip = null;
                int port = 0;
                String[] tmpList = null;
                String srcPort = "";
                if (target.startsWith("[")) {
                    tmpList = target.split("\\[|\\]\\:");
                    if (tmpList.length < 3) {
                        return;
                    }
                    ip = tmpList[1];
                    // port part follows "]:" and may carry "|srcPort"
                    tmpList = tmpList[2].split("\\|");
                    port = Integer.parseInt(tmpList[0]);
                    if (protocol.toLowerCase().equalsIgnoreCase("udp") && tmpList.length > 1) {
                        srcPort = tmpList[1];
                    }
                } else {
                    tmpList = target.split(":");
                    ip = tmpList[0];
                    tmpList = tmpList[1].split("\\|");
                    port = Integer.parseInt(tmpList[0]);
                    if (protocol.toLowerCase().equalsIgnoreCase("udp") && tmpList.length > 1) {
                        srcPort = tmpList[1];
                    }
                }

                // Only "udp" and "quic" reach this case, so exactly one branch assigns config.
                DetectConfig config = null;
                if (protocol.equalsIgnoreCase("udp")) {
                    config = new UdpDetectConfig(null, ip, port, srcPort, packetNum, packetTimeout, null, userData);
                } else if (protocol.equalsIgnoreCase("quic")) {
                    config = new QuicDetectConfig(null, ip, port, packetNum, packetTimeout, null, userData);
                }

                config.prefer = prefer;
                config.src = "policy";
                config.interval = packetInterval;
                config.enablePolicyCallback = enableCallback;
                config.policyContext = policyContext;
                if (traceId != null && !traceId.equalsIgnoreCase("")) {
                    config.taskId = traceId;
                    config.src = "oncePolicy";
                }
                config.setMultiplePortsDetect(multiPort);

                if (protocol.equalsIgnoreCase("udp")) {
                    Diagnosis.startUdpDetect((UdpDetectConfig) config);
                } else if (protocol.equalsIgnoreCase("quic")) {
                    Diagnosis.startQuicDetect((QuicDetectConfig) config);
                }
            }
            break;
            default: {
                Log.e(TAG, "executeOneTask protocol: " + protocol + " no recognize");
            }
        }
    }

    private static class Target {
        public String protocol;
        public ArrayList<String> items = new ArrayList<>();
        public boolean enableCallback;
        public String policyContext;
        public boolean multiPort;
        public int prefer;
        public String ipaAid;
        public String reportType;

        public int packetNum;
        public int packetInterval;
        public int packetSize;
        public int packetTimeout;
    }

    /**
     * Destination settings with their defaults (ratio 10, interval 600 s, 10 packets of 16 bytes,
     * 2000 ms timeout, 200 ms spacing, multiPort on). Filtering itself reads the raw JSON in
     * policyFilter, not these fields.
     */
    private static class Destination {
        public String siteId;
        public String province;
        public String city;
        public String isp;
        public String osType;
        public ArrayList<Target> targets = new ArrayList<>();
        public int ratio;
        public int interval;
        public boolean intervalPersistent;
        public int packetNum;
        public int packetInterval;
        public int packetSize;
        public int packetTimeout;
        public boolean multiPort;
        public int prefer;
        public String ipaAid;
        public String reportType;

        public Destination(JSONObject destination) {
            siteId = destination.optString("siteId");
            province = destination.optString("province");
            city = destination.optString("city");
            isp = destination.optString("isp");
            osType = destination.optString("osType");
            ratio = destination.optInt("ratio", 10);

            interval = destination.optInt("interval", 10 * 60);// 10分钟
            intervalPersistent = destination.optBoolean("intervalPersistent", false);
            packetNum = destination.optInt("packetNum", 10);
            packetSize = destination.optInt("packetSize", 16);
            packetTimeout = destination.optInt("packetTimeout", 2000);
            packetInterval = destination.optInt("packetInterval", 200);
            multiPort = destination.optBoolean("multiPort", true);
            boolean enablePolicyCallback = destination.optBoolean("enablePolicyCallback", false);
            String policyContext = destination.optString("policyContext", null);
            ipaAid = destination.optString("ipaAid");
            reportType = destination.optString("reportType");

            // Matching is case-insensitive. An unknown string leaves prefer at 0, the same as
            // PREFER_V4.
            String preferStr = destination.optString("prefer", "preferV4");
            preferStr = preferStr.toLowerCase();
            switch (preferStr) {
                case "preferv4":
                    prefer = PREFER_V4;
                    break;
                case "preferv6":
                    prefer = PREFER_V6;
                    break;
                case "onlyv4":
                    prefer = ONLY_V4;
                    break;
                case "onlyv6":
                    prefer = ONLY_V6;
                    break;
            }

            JSONArray jsonArray = destination.optJSONArray("target");
            if (jsonArray == null)
                return;
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String tmp = jsonArray.getString(i);
                    String[] item = tmp.split("://");
                    if (item.length < 2) {
                        Log.e(TAG, "parse destination failed, target: " + tmp);
                        continue;
                    }
                    String protocol = item[0];
                    String address = item[1];

                    // For http and https schemes the whole string, including the scheme, becomes
                    // the address and the protocol is normalised to "http".
                    if (item[0].startsWith("http")) {
                        protocol = "http";
                        address = tmp;
                    }
                    String[] addressList = address.split(",");

                    Target target = new Target();
                    target.multiPort = multiPort;
                    target.protocol = protocol;
                    target.prefer = prefer;
                    target.ipaAid = ipaAid;
                    target.reportType = reportType;
                    target.packetNum = packetNum;
                    target.packetInterval = packetInterval;
                    target.packetSize = packetSize;
                    target.packetTimeout = packetTimeout;
                    target.policyContext = policyContext;
                    target.enableCallback = enablePolicyCallback;
                    for (String t : addressList) {
                        target.items.add(t);
                    }
                    if (target.items.size() > 0) {
                        targets.add(target);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parsed periodic or one-off policy. The constructor filters and samples destinations and
     * builds executeMap, which is the only thing executeBusinessPolicy runs.
     */
    static class BusinessPolicy {
        public boolean switcher;
        public ArrayList<String> whiteList = new ArrayList<>();
        public ArrayList<Destination> destinations = new ArrayList<>();
        private Map<String, PolicyExecuteUnit> executeMap = new HashMap<>();
        public boolean periodicity;
        public int version;
        public String traceId;

        public BusinessPolicy(JSONObject policyJson) {
            // switcher defaults to on; any other value stops parsing after version, so no
            // destinations or units are created.
            String switcherStr = policyJson.optString("switcher", "on");
            switcher = switcherStr.equalsIgnoreCase("on");
            periodicity = policyJson.optBoolean("periodicity", false);
            version = policyJson.optInt("version", 0);
            if (!switcher) {
                return;
            }

            traceId =policyJson.optString("traceId", null);

            try {
                String deviceId = Utils.getDeviceId();
                // Sampling bucket 0..999 from the device id hash, e.g. hashCode -12345 becomes
                // 12345 and then 345.
                int r = deviceId.hashCode();
                if (r < 0) {
                    r = -r;
                }
                r = r % 1000;
                JSONArray whiteListJson = policyJson.optJSONArray("whitelist");
                boolean inWhiteList = false;
                if (whiteListJson != null) {
                    for (int i = 0; i < whiteListJson.length(); i++) {
                        String whiteId = whiteListJson.getString(i);
                        // A whitelisted device skips the ratio check for ordinary destinations.
                        // The loop does not break, so every id is still copied into whiteList.
                        if (whiteId.equals(deviceId)) {
                            inWhiteList = true;
                        }
                        whiteList.add(whiteId);
                    }
                }
                JSONArray destinationJson = policyJson.optJSONArray("destination");
                if (destinationJson == null)
                    return;
                for (int i = 0; i < destinationJson.length(); i++) {
                    JSONObject destinationObject = destinationJson.getJSONObject(i);
                    if (policyFilter(destinationObject)) {
                        int ratio = destinationObject.optInt("ratio", 10);
                        String reportType = destinationObject.optString("reportType");
                        // For "system" report destinations the bucket is recomputed from the
                        // SHA-256 digest of the device id, and the ratio applies even to
                        // whitelisted devices. The new r also carries over to later destinations
                        // in this loop.
                        if (reportType != null && reportType.equalsIgnoreCase("system")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                try {
                                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                                    byte[] hashBytes = messageDigest.digest(deviceId.getBytes(StandardCharsets.UTF_8));
                                    int result = Arrays.hashCode(hashBytes);
                                    if (result < 0) {
                                        result = -result;
                                    }
                                    r = result % 1000;
                                } catch (NoSuchAlgorithmException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                            // A device passes when bucket <= ratio; with the default ratio of 10,
                            // buckets 0..10 pass, i.e. 11 of 1000.
                            if (r > ratio) {
                                continue;
                            }
                        }
                        if (!inWhiteList) {
                            if (r > ratio) {
                                continue;
                            }
                        }
                        Destination destination = new Destination(destinationObject);
                        if (destination.targets.size() > 0) {
                            destinations.add(destination);

                            // Units are keyed by interval plus persistence, e.g. "600" and
                            // "600_persistent" are separate. A later destination with the same key
                            // only adds its targets, so the first destination's persistence and
                            // settings stay in effect.
                            String tmpKey = "" + destination.interval;
                            if (destination.intervalPersistent) {
                                tmpKey += "_persistent";
                            }
                            if (!executeMap.containsKey(tmpKey)) {
                                PolicyExecuteUnit executeUnit = new PolicyExecuteUnit(destination);
                                executeUnit.traceId = this.traceId;
                                executeMap.put(tmpKey, executeUnit);
                            } else {
                                PolicyExecuteUnit executeUnit = executeMap.get(tmpKey);
                                executeUnit.addList(destination.targets);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * siteId "public" (the default) matches any device. Otherwise it must equal the user site
         * id or, when that is empty, the country id set from geo. Province, city and ISP lists
         * must contain the user's value when they are non-empty, and an osType other than empty or
         * "Android" excludes the destination.
         */
        private static boolean policyFilter(JSONObject destinationObject) {
            String siteId = destinationObject.optString("siteId", "public");
            String userSiteId = Utils.getSiteId();
            if (!siteId.equalsIgnoreCase("public")) {
                if (userSiteId == null || userSiteId.equalsIgnoreCase("")) {
                    if (!siteId.equalsIgnoreCase(Utils.getCountryId())) {
                        // 查询不到 international location 使用 siteId 进行比较
                        Log.i(TAG, "policyFilter siteId: " + siteId + ", countryId: " + Utils.getCountryId());
                        return false;
                    }
                } else if (!userSiteId.equalsIgnoreCase(siteId)) {
                    Log.i(TAG, "policyFilter siteId: " + siteId + ", userSiteId: " + userSiteId);
                    return false;
                }
            }

            JSONArray provinceArray = destinationObject.optJSONArray("provinceList");
            String userProvince = Utils.getProvinceEn();
            if (!compare(provinceArray, userProvince)) {
                Log.i(TAG, "policyFilter province userProvince: " + userProvince);
                return false;
            }

            JSONArray cityArray = destinationObject.optJSONArray("cityList");
            String userCity = Utils.getCityEn();
            if (!compare(cityArray, userCity)) {
                Log.i(TAG, "policyFilter city userCity: " + userCity);
                return false;
            }

            JSONArray ispArray = destinationObject.optJSONArray("ispList");
            String userIsp = Utils.getIspEn();
            if (!compare(ispArray, userIsp)) {
                Log.i(TAG, "policyFilter isp userIsp: " + userIsp);
                return false;
            }

            String osType = destinationObject.optString("osType", null);
            if (osType != null && !osType.equalsIgnoreCase("")) {
                // 目前只支持 Android
                if (!"Android".equalsIgnoreCase(osType)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * A missing or empty list matches anything; a non-empty list never matches an empty user
         * value and otherwise needs a case-insensitive equal entry.
         */
        private static boolean compare(JSONArray arrayJson, String s) {
            boolean result = false;
            if (arrayJson == null || arrayJson.length() <= 0) {
                return true;
            }
            if (s == null || s.equalsIgnoreCase("")) {
                return false;
            }

            for (int i = 0; i < arrayJson.length(); i++) {
                String tmp = arrayJson.optString(i, "");
                if (tmp.equalsIgnoreCase(s)) {
                    result = true;
                    break;
                }
            }
            return result;
        }
    }
}
