// Stand-in for Aliyun SLS network diagnosis's INetworkDiagnosis
// (com.aliyun.sls.android.network_diagnosis): the probes, their requests, and the response each
// probe reports.
package com.aliyun.sls.android.network_diagnosis;

public interface INetworkDiagnosis {

    void http(HttpRequest request);

    void ping(PingRequest request);

    void tcpPing(TcpPingRequest request);

    void mtr(MtrRequest request);

    void dns(DnsRequest request);

    enum Type {
        HTTP("http"),
        PING("ping"),
        TCPPING("tcpping"),
        MTR("mtr"),
        DNS("dns");

        public final String value;

        Type(String value) {
            this.value = value;
        }
    }

    interface Callback2 {
        void onComplete(Response response);
    }

    class Response {
        public String error;
        public Type type;
        public Object context;
        public String content;
    }

    /** The target (a host, or a URL whose host is taken) and whether each of its addresses is probed. */
    class Request {
        public String domain;
        public Object context;
        public boolean multiplePortsDetect;
    }

    class HttpRequest extends Request {
        public boolean headerOnly;
        public int downloadBytesLimit;
    }

    class PingRequest extends Request {
    }

    class TcpPingRequest extends Request {
        public int port;
    }

    class MtrRequest extends Request {
    }

    class DnsRequest extends Request {
    }
}
