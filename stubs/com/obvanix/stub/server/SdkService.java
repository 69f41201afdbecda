package com.obvanix.stub.server;

/**
 * Stand-in server part: the sdk-service (billing: config, orders, goods, receipt verification); filled by the pay and game-layer issues.
 */
public class SdkService {

    void register(StubServer server) {
    }
}
