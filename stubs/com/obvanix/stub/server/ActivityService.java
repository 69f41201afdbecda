package com.obvanix.stub.server;

/**
 * Stand-in server part: the activity server (STS token, notice node, network policy); filled by the platform-core issue.
 */
public class ActivityService {

    void register(StubServer server) {
    }
}
