/*
 * Describes the request that sends a tracked event under type "EVENT" to path "/event", with an
 * optional delay in seconds. RawEvent records an event's name, optional extra JSON and capture
 * time; EventBuilder turns a RawEvent into a short-keyed parameter map, adding session timing,
 * sequence number, device identifiers and the API key read from the Tracker; EventResponseHandler
 * judges the server reply from its status code and JSON body.
 */
package app.support;

import app.callback.Event;
import app.support.Api.ResponseHandler;
import org.json.JSONException;
import org.json.JSONObject;

public class EventRequest extends BaseRequest {
    private final static Logger logger = Logger.getLogger(EventRequest.class.getSimpleName());

    EventRequest(long delaySeconds) {
        super("EVENT", delaySeconds);
    }

    @Override
    public ResponseHandler getResponseHandler() {
        return new EventResponseHandler();
    }

    @Override
    public String getPath() {
        return "/event";
    }

    public static class RawEvent {
        final String name;
        final String extra;
        final long timestamp;

        RawEvent(String name, String extra) {
            // Strips the two-character sequence backslash-n from the name, not real newline
            // characters; a null name throws here.
            this.name = name.replace("\\n", "");
            // An empty extra is stored as null, so EventBuilder falls into its default-payload
            // branch.
            this.extra = Utils.isEmpty(extra) ? null : extra.replace("\\n", "");
            // Time is taken when the event is recorded, not when it is sent, so the elapsed value
            // reflects when the event happened.
            this.timestamp = Utils.getCurrentTimeMillis();
        }

        @Override
        public String toString() {
            return "RawEvent{" +
                    "name='" + name + '\'' +
                    ", extra='" + extra + '\'' +
                    ", timestamp=" + timestamp +
                    '}';
        }
    }

    static class EventBuilder extends ParamMap {
        private EventBuilder() {
        }

        static EventBuilder build(RawEvent rawEvent, Tracker sdk) {
            long sessionStartTime = sdk.getSessionManager().getSessionStartTime();
            EventBuilder eventBuilder = new EventBuilder();
            eventBuilder.withName(rawEvent.name);
            eventBuilder.withEventData(rawEvent.extra);
            // Elapsed time since session start, in seconds
            eventBuilder.withElapsed(0.001 * (rawEvent.timestamp - sessionStartTime));
            eventBuilder.withSessionStart(sessionStartTime);
            eventBuilder.withSequence(sdk.getSessionManager().getSequenceNumber());
            eventBuilder.withDeviceInfo(sdk.getDeviceInfo());
            eventBuilder.withApiKey(sdk.getEvent());
            return eventBuilder;
        }

        private EventBuilder withName(String val) {
            put("n", val);
            return this;
        }

        private EventBuilder withSessionStart(long val) {
            put("s", String.valueOf(val));
            return this;
        }

        private EventBuilder withElapsed(double val) {
            put("t", String.valueOf(val));
            return this;
        }

        /**
         * Ensures the payload always carries "is_revenue_event"; if eventdata is not valid JSON
         * the exception is caught, "e" is never put, and the builder is still returned.
         */
        private EventBuilder withEventData(String eventdata) {
            try {
                if (Utils.isEmpty(eventdata)) {
                    // Default value
                    eventdata = new JSONObject().put("is_revenue_event", false).toString();
                } else {
                    // Check for existing value
                    JSONObject data = new JSONObject(eventdata);
                    // A missing key or any value that does not read as true is overwritten with
                    // false; a true value is kept as is.
                    if (!data.optBoolean("is_revenue_event", false)) {
                        // Insert the default
                        eventdata = data.put("is_revenue_event", false).toString();
                    }
                }
                put("e", eventdata);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        private EventBuilder withSequence(long val) {
            put("seq", String.valueOf(val));
            return this;
        }

        private EventBuilder withApiKey(Event event) {
            put("a", event.apiKey);
            return this;
        }

        private EventBuilder withDeviceInfo(DeviceInfo deviceInfo) {
            put("av", deviceInfo.appVersion);
            put("i", deviceInfo.packageName);
            put("p", deviceInfo.platform);
            put("sdk", Utils.getSdkVersion());

            // Picks one identifier by priority: amazonId, then advertisingId, then oaid, then
            // imei, else androidId; "k" names the kind chosen and "u" carries its value.
            if (!Utils.isEmpty(deviceInfo.amazonId)) {
                put("amid", deviceInfo.amazonId);
                put("k", "AMID");
                put("u", deviceInfo.amazonId);
                put("andi", deviceInfo.androidId);
                if (!Utils.isEmpty(deviceInfo.advertisingId)) {
                    put("aifa", deviceInfo.advertisingId);
                }

            } else if (!Utils.isEmpty(deviceInfo.advertisingId)) {
                put("k", "AIFA");
                put("u", deviceInfo.advertisingId);
                put("aifa", deviceInfo.advertisingId);
                if (!Utils.isEmpty(deviceInfo.oaid)) {
                    put("oaid", deviceInfo.oaid);
                }

            } else if (!Utils.isEmpty(deviceInfo.oaid)) {
                put("k", "OAID");
                put("u", deviceInfo.oaid);
                put("oaid", deviceInfo.oaid);
                put("andi", deviceInfo.androidId);

            } else if (!Utils.isEmpty(deviceInfo.imei)) {
                put("imei", deviceInfo.imei);
                put("k", "IMEI");
                put("u", deviceInfo.imei);
                put("andi", deviceInfo.androidId);

            } else {
                put("k", "ANDI");
                put("u", deviceInfo.androidId);
            }
            // Put in every branch, whatever identifier was chosen.
            put("custom_user_id", deviceInfo.customUserId);
            return this;
        }

    }


    public class EventResponseHandler implements ResponseHandler {

        @Override
        public boolean handle(Tracker sdk, int statusCode, String responseBody) {
            // 413 returns true like a success, so an oversized request counts as handled rather
            // than failed.
            if (statusCode == 413) return true;

            if (statusCode != 200) {
                return false;
            }
            try {
                // A 200 alone is not enough: the body must be JSON whose "status" equals "ok"
                // ignoring case; an unparsable body is logged and yields false.
                JSONObject json = new JSONObject(responseBody);
                String status = json.optString("status", "");
                if (status.equalsIgnoreCase("ok")) {
                    return true;
                }
            } catch (JSONException e) {
                logger.error("error in handle()", e);
            }
            return false;
        }
    }
}
