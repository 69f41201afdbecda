package com.obvanix.stub.server;

/**
 * Stand-in server part: the BI log servlet (/pd-bi-log-service/UploadHttpServlet); filled by the MBI issue.
 */
public class BiLogService {

    void register(StubServer server) {
    }
}
