/*
 * Checks the packet path without a network. A JSON text is encrypted and decrypted with
 * CryptoCodec under a key, parsed by ResponseParser, and its header and body sections are loaded
 * back into model classes. roundTrip serves the first two tests. The third test calls the codec
 * directly so that it can decrypt under a key different from the one it encrypted with.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.EventCode;
import app.model.PageSection;
import app.model2.CommonResponse;
import app.model2.NoticeListRequest;
import app.model2.UserLoginRequest;
import app.util.crypto.CryptoCodec;
import app.util.parse.ResponseParser;
import app.util.param.ParamMap;

/** A request packet goes through the cipher and the parser and loads back into its models. */
@RunWith(RobolectricTestRunner.class)
public class PacketTest {
    /**
     * The same charset is used on both ends of every round trip.
     */
    private static final String CHARSET = AppConstants.getCharset();

    /**
     * Returns the parsed params after one encrypt/decrypt pass with a single key, so a loss in
     * either step shows up as a field mismatch.
     */
    private ParamMap roundTrip(String json, String key) throws Exception {
        CryptoCodec codec = new CryptoCodec();
        byte[] wire = codec.encrypt(json, key, CHARSET);
        return ResponseParser.parse(codec.decrypt(wire, key, CHARSET)).getParams();
    }

    @Test
    public void requestPacketLoadsBackIntoItsModels() throws Exception {
        UserLoginRequest body = new UserLoginRequest();
        body.userId.setValue("tester");
        body.userPwd.setValue("secret");
        ApiMessage msg = new ApiMessage();
        msg.setEventCode(EventCode.Login.getCode());
        // An empty CommonResponse goes in as the header; the assertion below expects the packet's
        // header to come back carrying the app's version code.
        msg.buildPacket(new CommonResponse(), body);

        // Any key works, as long as both directions use the same one.
        ParamMap params = roundTrip(msg.getPacket().toString(), "private-key");

        CommonResponse header = new CommonResponse();
        header.loadFrom(params.get(PageSection.HEADER.getKey()).asMap());
        assertEquals(AppConstants.getVersionCode(), (int) header.appVersion.getValue());
        UserLoginRequest back = new UserLoginRequest();
        back.loadFrom(params.get(PageSection.BODY.getKey()).asMap());
        assertEquals("tester", back.userId.getValue());
        assertEquals("secret", back.userPwd.getValue());
    }

    @Test
    public void replyListLoadsIntoItems() throws Exception {
        String reply = "{\"header\":{\"errorCode\":0,\"errorMessage\":\"\"},\"body\":{\"list\":["
                + "{\"noticeIdx\":7,\"subject\":\"first\",\"content\":\"<b>x</b>\",\"regDate\":\"2026-01-02\"},"
                + "{\"noticeIdx\":8,\"subject\":\"second\",\"content\":\"y\",\"regDate\":\"2026-01-03\"}]}}";
        NoticeListRequest notices = new NoticeListRequest();
        // The body's list loads in JSON order, so index 1 is the second entry: noticeIdx 8,
        // subject "second".
        notices.loadFrom(roundTrip(reply, "").get(PageSection.BODY.getKey()).asMap());
        assertEquals(2, notices.noticeList.getValue().size());
        assertEquals(8, (int) notices.noticeList.getValue().get(1).noticeIdx.getValue());
        assertEquals("second", notices.noticeList.getValue().get(1).subject.getValue());
    }

    @Test
    public void wrongKeyFails() throws Exception {
        CryptoCodec codec = new CryptoCodec();
        byte[] wire = codec.encrypt("{\"header\":{}}", "right", CHARSET);
        try {
            ResponseParser.parse(codec.decrypt(wire, "wrong", CHARSET));
            // fail throws AssertionError, which is not an Exception, so the catch below cannot
            // swallow it. Only a throw from decrypt or parse passes.
            fail("a packet decrypted with the wrong key was accepted");
        } catch (Exception expected) {
        }
    }
}
