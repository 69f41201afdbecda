package com.obvanix.stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in server part: the BI log servlet (/pd-bi-log-service/UploadHttpServlet) of the MBI module.
 * A POST form with appkey, type and log; every log is kept per type in arrival order, for tests.
 */
public class BiLogService {
    public static final String PATH = "/pd-bi-log-service/UploadHttpServlet";

    private final Map<String, List<String>> mRecords = new HashMap<String, List<String>>();
    private String mAppKey;

    void register(StubServer server) {
        server.route(PATH, new StubServer.Route() {
            @Override
            public void handle(StubServer.Request request) throws Exception {
                Map<String, String> form = request.form();
                String type = form.get("type");
                String log = form.get("log");
                if (!"POST".equals(request.exchange.getRequestMethod()) || type == null || log == null) {
                    request.text(400, "POST form with type and log expected");
                    return;
                }
                add(form.get("appkey"), type, log);
                request.text(200, "ok");
            }
        });
    }

    private synchronized void add(String appKey, String type, String log) {
        mAppKey = appKey;
        List<String> list = mRecords.get(type);
        if (list == null) {
            list = new ArrayList<String>();
            mRecords.put(type, list);
        }
        list.add(log);
    }

    /** The logs received with this type, oldest first (a copy). */
    public synchronized List<String> records(String type) {
        List<String> list = mRecords.get(type);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /** The appkey of the last upload, null before any. */
    public synchronized String appKey() {
        return mAppKey;
    }

    /** Record count per type, for the example's summary. */
    @Override
    public synchronized String toString() {
        Map<String, Integer> counts = new TreeMap<String, Integer>();
        for (Map.Entry<String, List<String>> entry : mRecords.entrySet()) {
            counts.put(entry.getKey(), entry.getValue().size());
        }
        return counts.toString();
    }
}
