// Stands in for the app's remote server: the account screens (register, password, plate, org, feedback, logout, session upkeep).
package cmtserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Methods the app calls for the account screens (register, password, plate, org, feedback, logout, session upkeep). */
public final class AccountMethods {

    /** The open org that registered drivers join and that "release employer" switches to. */
    public static final String OPEN_ORG = "200M6Y";

    /** How long a code sent for registering or a password reset stays good. */
    static final long CODE_LIFE_MS = 10 * 60 * 1000L;

    private AccountMethods() {
    }

    /** What the account methods keep beyond the users: feedback, push ids and device info. */
    public static class AccountState {
        /** Feedback (and log uploads) as sent: the form fields with the text decoded. */
        public final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
        /** Push ids by uid: Baidu push and JPush. */
        public final Map<String, String> pushIds = new LinkedHashMap<String, String>();
        public final Map<String, String> jpushIds = new LinkedHashMap<String, String>();
        /** The last device info (syncpostmaninfo body) by uid. */
        public final Map<String, Map<String, Object>> devices = new LinkedHashMap<String, Map<String, Object>>();
        /** When the last register/reset code of each phone was sent (ms). */
        public final Map<String, Long> codeSentAt = new LinkedHashMap<String, Long>();
    }

    public static void register(Map<String, MethodHandler> methods) {
        MethodHandler sendCode = new MethodHandler() {
            @Override
            public Object handle(Request r) {
                String phone = r.str("phone");
                // a password reset needs a registered phone; registering takes any
                if (phone == null || phone.isEmpty()
                        || "zpt.mobileservice.sendSms".equals(r.method()) && r.state().user(phone) == null) {
                    return Reply.fail(424, "phone not registered");
                }
                r.state().issueSmsCode(phone);
                r.state().area(AccountState.class).codeSentAt.put(phone, System.currentTimeMillis());
                return Reply.ok(null);
            }
        };
        methods.put("mission.sms.send", sendCode);
        methods.put("zpt.mobileservice.sendSms", sendCode);
        methods.put("mission.extdriver.register", new MethodHandler() {
            @Override
            public Object handle(Request r) {
                String phone = r.str("phone");
                if (r.state().user(phone) != null) {
                    return Reply.fail(50, "phone already registered");
                }
                checkCode(r, phone);
                r.state().addUser(phone, r.str("passwd"), null, OPEN_ORG);
                return Reply.ok(null);
            }
        });
        methods.put("zpt.mobileservice.updatePassword", new MethodHandler() {
            @Override
            public Object handle(Request r) {
                // signed when changed from the Mine tab: then only the signed-in user's own phone
                String phone = r.str("phone");
                ServerState.User user = r.field("uid") != null ? r.user() : r.state().user(phone);
                if (user == null || !user.phone.equals(phone)) {
                    return Reply.fail(424, "phone not registered");
                }
                checkCode(r, phone);
                user.password = r.str("passwd");
                return Reply.ok(null);
            }
        });
        methods.put("mission.extdriver.addTruck", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                String carnum = r.str("carnum");
                if (carnum == null || carnum.isEmpty()) {
                    return Reply.fail(1, "no plate number");
                }
                r.user().carnum = carnum;
                return Reply.ok(null);
            }
        }));
        methods.put("zpt.mobileservice.getAllTaskConfig", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                ServerState.User user = r.user();
                String orgroot = r.str("orgroot");
                Map<String, Object> org = r.state().org(orgroot);
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                boolean enable = org != null && (OPEN_ORG.equals(orgroot) || user.orglist.contains(orgroot));
                if (enable) {
                    if (r.num("resetpersonal", 0) == 1) {
                        user.orglist.clear();
                    }
                    if (!user.orglist.contains(orgroot)) {
                        user.orglist.add(orgroot);
                    }
                    user.orgroot = orgroot;
                    user.orgcode = (String) org.get("orgcode");
                    user.orgname = (String) org.get("orgname");
                    data.put("userinfo", user.toJson());
                    data.put("tasklistconfig", StartMethods.taskConfigs(r.state(), orgroot));
                    data.put("eventconfig", StartMethods.eventProjects(r.state(), orgroot, null));
                }
                data.put("enable", enable ? 1 : 0);
                data.put("orglist", user.orglist);
                return Reply.ok(data);
            }
        }));
        methods.put("mop.userlog.feedBack", new MethodHandler() {
            @Override
            public Object handle(Request r) throws UnsupportedEncodingException {
                String text = r.field("feedback");
                if (text == null || text.trim().isEmpty()) {
                    return Reply.fail(1, "no feedback");
                }
                Map<String, String> entry = new LinkedHashMap<String, String>(r.form());
                // the app URL-encodes the text before the form encodes it again
                entry.put("feedback", URLDecoder.decode(text, "UTF-8"));
                r.state().area(AccountState.class).feedback.add(entry);
                return Reply.ok(null);
            }
        });
        methods.put("zpt.mobileservice.logout", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                r.user().token = null;
                return Reply.ok(null);
            }
        }));
        methods.put("zpt.mobileservice.syncpostmaninfo", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                ServerState.User user = r.user();
                r.state().area(AccountState.class).devices.put(user.uid, r.json());
                return Reply.ok(user.toJson());
            }
        }));
        methods.put("zpt.mobileservice.syncpushid", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                r.state().area(AccountState.class).pushIds.put(r.user().uid, r.str("pushid"));
                return Reply.ok(null);
            }
        }));
        methods.put("zpt.mobileservice.syscJpushId", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                r.state().area(AccountState.class).jpushIds.put(r.user().uid, r.str("pushid"));
                return Reply.ok(null);
            }
        }));
    }

    /** The SMS code sent must be the last one issued for the phone: 421 none issued, 422 another, 423 too old. */
    static void checkCode(Request r, String phone) {
        String issued = r.state().smsCode(phone);
        if (issued == null) {
            throw new Reply.Failure(421, "no verification code was sent to this phone");
        }
        if (!issued.equals(r.str("smscode"))) {
            throw new Reply.Failure(422, "wrong verification code");
        }
        Long sentAt = r.state().area(AccountState.class).codeSentAt.get(phone);
        if (sentAt != null && System.currentTimeMillis() - sentAt > CODE_LIFE_MS) {
            throw new Reply.Failure(423, "verification code expired");
        }
        r.state().clearSmsCode(phone);
    }
}
