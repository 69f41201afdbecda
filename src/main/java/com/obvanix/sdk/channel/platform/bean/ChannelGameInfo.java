package com.obvanix.sdk.channel.platform.bean;

/**
 * 渠道层的游戏信息 (由游戏的 GameInfo 转换)
 */
public class ChannelGameInfo {
    private String gameUid;

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }
}
