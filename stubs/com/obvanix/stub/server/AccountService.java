package com.obvanix.stub.server;

/**
 * Stand-in server part: the PD account server; filled by the account SDK issue.
 */
public class AccountService {

    void register(StubServer server) {
    }
}
