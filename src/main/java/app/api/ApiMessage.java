/*
 * Carries one API call from request to reply. The caller sets the event code and URL, buildPacket
 * wraps a header and an optional body into the outgoing packet, and the reply side fills params,
 * code, message and flags. code and message start as Etc_Error and flags as EventCode.None, so a
 * message whose call never sets them reads as a failure with no follow-up action. data, extra and
 * payload are untyped slots that the caller reads back unchanged.
 */
package app.api;

import app.model.EventCode;
import app.model.PageSection;
import app.model.ResultCode;
import app.model2.CommonResponse;
import app.model2.ReflectiveModel;
import app.util.param.ParamMap;

/**
 * One API call and its outcome: the EventCode, the URL, the packet to
 * send, the reply packet, the result code/message/flags, and three slots for caller context.
 * The code (and message) start at Etc_Error, so a call that never completes does not look
 * successful.
 */
public class ApiMessage {
    private int eventCode = 0;
    private String url = "";
    /**
     * Stays an empty map until buildPacket replaces it, so getPacket before then gives the text
     * "{}".
     */
    private ParamMap packet = new ParamMap();
    private ParamMap params = new ParamMap();
    private int code = ResultCode.Etc_Error.getCode();
    private String message = ResultCode.Etc_Error.getMessage();
    private int flags = EventCode.None.getCode();
    private Object data = null;
    private Object extra = null;
    private Object payload = null;

    public ApiMessage() {
    }

    /**
     * Builds {"header": header, "body": body}; the body is left out when null.
     */
    public void buildPacket(CommonResponse header, ReflectiveModel body) throws Exception {
        ParamMap map = new ParamMap();
        // header is dereferenced unconditionally, so a null header throws NullPointerException
        // before anything is replaced.
        map.putMap(PageSection.HEADER.getKey(), header.toParams());
        if (body != null) {
            map.putMap(PageSection.BODY.getKey(), body.toParams());
        }
        // The field is assigned only after both sections are built, so an exception from toParams
        // leaves the previous packet in place.
        this.packet = map;
    }

    /** The EventCode of the call. */
    public int getEventCode() { return eventCode; }
    public void setEventCode(int eventCode) { this.eventCode = eventCode; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    /** The packet to send; toString() gives its JSON text. */
    public ParamMap getPacket() { return packet; }

    /** The whole reply packet ("header" and "body"). */
    public ParamMap getParams() { return params; }
    public void setParams(ParamMap params) { this.params = params; }

    /** A ResultCode code. */
    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    /** An EventCode code telling the receiver what to do next. */
    public int getFlags() { return flags; }
    public void setFlags(int flags) { this.flags = flags; }

    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }

    public Object getExtra() { return extra; }
    public void setExtra(Object extra) { this.extra = extra; }

    public Object getPayload() { return payload; }
    public void setPayload(Object payload) { this.payload = payload; }
}
