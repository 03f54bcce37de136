/*
 * Defines one message type per socket command. Each is a subclass of SocketMessageProtocol whose
 * constructor fixes a command number and converts the string payload to bytes. Most types use the
 * three-argument super with only a sequence and payload. GameReportMsg and AdReportMsg pass a
 * caller-supplied cmdid, and four other types pass a fixed number through the four-argument form.
 * The heartbeat sends sequence 0 and an empty body.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

public class SocketMessageEnums implements Serializable {


    public static class HeartBeatMsg extends SocketMessageProtocol implements Serializable {
        public HeartBeatMsg() {
            super((short) 100, 0, new byte[0]);
        }
    }

    public static class LoginMsg extends SocketMessageProtocol implements Serializable {
        public LoginMsg(int sequence, String data) {
            // getBytes() uses the platform default charset, which is UTF-8 on Android; a null data
            // throws NullPointerException here.
            super((short) 201, sequence, data.getBytes());
        }
    }

    public static class GameReportMsg extends SocketMessageProtocol implements Serializable {
        public GameReportMsg(int seq, int cmdid, String data) {
            // Unlike most types here, the caller supplies cmdid, passed as the extra argument of
            // the four-argument super.
            super((short) 202, seq, cmdid, data.getBytes());
        }
    }

    public static class AdReportMsg extends SocketMessageProtocol implements Serializable {
        public AdReportMsg(int seq, int cmdid, String data) {
            super((short) 203, seq, cmdid, data.getBytes());
        }

    }

    public static class SaveUserInfoMsg extends SocketMessageProtocol implements Serializable {
        public SaveUserInfoMsg(int sequence, String data) {
            super((short) 204, sequence, data.getBytes());
        }
    }

    public static class GetUserGameMsg extends SocketMessageProtocol implements Serializable {
        public GetUserGameMsg(int sequence, String data) {
            // 10086 is a fixed value passed where GameReportMsg takes its caller's cmdid; the
            // types below each pass their own fixed value in that position.
            super((short) 205, sequence,10086, data.getBytes());
        }
    }

    public static class SaveGameConfigMsg extends SocketMessageProtocol implements Serializable {
        public SaveGameConfigMsg(int sequence, String data) {
            super((short) 206, sequence, data.getBytes());
        }
    }

    public static class GetGameConfigMsg extends SocketMessageProtocol implements Serializable {
        public GetGameConfigMsg(int sequence, String data) {
            super((short) 207, sequence,10087, data.getBytes());
        }
    }

    public static class ActiveReportMsg extends SocketMessageProtocol implements Serializable {
        public ActiveReportMsg(int sequence, String data) {
            super((short) 208, sequence,10088, data.getBytes());
        }
    }

    public static class FirstStartReportMsg extends SocketMessageProtocol implements Serializable {
        public FirstStartReportMsg(int sequence, String data) {
            super((short) 209, sequence,10089, data.getBytes());
        }
    }

    public static class ExchangeGameProp extends SocketMessageProtocol implements Serializable {
        public ExchangeGameProp(int sequence, String data) {
            super((short) 210, sequence,10090, data.getBytes());
        }
    }
    /**
     * Command 213 follows 210 directly, since no type here uses 211 or 212.
     */
    public static class stopOnlineTime extends SocketMessageProtocol implements Serializable {
        public stopOnlineTime(int sequence, String data) {
            super((short) 213, sequence, data.getBytes());
        }
    }
    public static class resumeOnlineTime extends SocketMessageProtocol implements Serializable {
        public resumeOnlineTime(int sequence, String data) {
            super((short) 214, sequence, data.getBytes());
        }
    }

}
