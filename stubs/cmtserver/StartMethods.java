// Stands in for the app's remote server: app config, version check, login and the start-up configs.
package cmtserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Methods the app calls from the splash and login screens. */
public final class StartMethods {

    private StartMethods() {
    }

    public static void register(Map<String, MethodHandler> methods) {
        methods.put("mop.applicationinfo.getConfigByID", new MethodHandler() {
            @Override
            public Object handle(Request r) {
                Map<String, Object> config = new LinkedHashMap<String, Object>(r.state().appConfig());
                config.remove("md5");
                config.put("requesturl", r.server().url() + "/rest/service.php");
                config.put("md5", CmtServer.md5Of(config));
                return Reply.ok(config);
            }
        });
        methods.put("mop.applicationinfo.getUpgradeByID", new MethodHandler() {
            @Override
            public Object handle(Request r) {
                int sent = 0;
                try {
                    sent = Integer.parseInt(String.valueOf(r.field("versioncode")).trim());
                } catch (NumberFormatException e) {
                    // no or bad version code: any release is newer
                }
                ServerState s = r.state();
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("needupgrade", s.latestVersion() > sent ? 1 : 0);
                data.put("forcible", s.forcible() ? 1 : 0);
                data.put("downloaduri", r.server().url() + CmtServer.APK_PATH);
                data.put("md5str", CmtServer.md5(r.server().file(CmtServer.APK_PATH)));
                data.put("desc", s.upgradeDesc());
                return Reply.ok(data);
            }
        });
        methods.put("zpt.mobileservice.sendloginsmscode", new MethodHandler() {
            @Override
            public Object handle(Request r) {
                String phone = r.str("phone");
                if (r.state().user(phone) == null) {
                    return Reply.fail(424, "phone not registered");
                }
                r.state().issueSmsCode(phone);
                return Reply.ok(null);
            }
        });
        methods.put("zpt.mobileservice.login", new MethodHandler() {
            @Override
            public Object handle(Request r) {
                ServerState s = r.state();
                ServerState.User user = s.user(r.str("username"));
                if (user == null || user.password == null || !user.password.equals(r.str("password"))) {
                    return Reply.fail(1, "wrong phone number or password");
                }
                Integer forced = s.takeNextLoginCode();
                if (forced != null && forced == 1105) {
                    user.forceLogin = true;
                } else if (forced != null) {
                    return Reply.fail(forced, "login refused");
                }
                if (user.forceLogin) {
                    String code = r.str("verifycode");
                    if (code == null || code.isEmpty()) {
                        return Reply.fail(1105, "signed in on another device; confirm with an SMS code");
                    }
                    if (!code.equals(s.smsCode(user.phone))) {
                        return Reply.fail(1104, "wrong verification code");
                    }
                    s.clearSmsCode(user.phone);
                    user.forceLogin = false;
                }
                s.newToken(user);
                return Reply.ok(user.toJson());
            }
        });
        methods.put("zpt.mobileservice.getbaseconfig", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                // The body is the md5 the app holds (or absent); the full config is always sent.
                Map<String, Object> config = new LinkedHashMap<String, Object>(r.state().baseConfig());
                config.remove("md5");
                Object logo = config.get("app_logo");
                if (logo instanceof String && ((String) logo).startsWith("/")) {
                    config.put("app_logo", r.server().url() + logo);
                }
                config.put("md5", CmtServer.md5Of(config));
                return Reply.ok(config);
            }
        }));
        methods.put("zpt.mobileservice.gettrunkstatusconfig", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                return Reply.ok(taskConfigs(r.state(), orgRoot(r)));
            }
        }));
        methods.put("event.mobileapi.geteventconfigofproject", MethodHandler.signed(new MethodHandler() {
            @Override
            public Object handle(Request r) {
                String orgroot = orgRoot(r);
                List<Map<String, Object>> projects = eventProjects(r.state(), orgroot, r.str("projectcode"));
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("md5", CmtServer.md5Of(projects));
                data.put("orgroot", orgroot);
                data.put("configs", projects);
                return Reply.ok(data);
            }
        }));
    }

    /** The org's task configs as the app stores them: {md5, orgroot, configs}. */
    static Map<String, Object> taskConfigs(ServerState state, String orgroot) {
        List<Map<String, Object>> configs = state.taskConfigs(orgroot);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("md5", CmtServer.md5Of(configs));
        data.put("orgroot", orgroot);
        data.put("configs", configs);
        return data;
    }

    /** The org's event projects (only the one with this code, unless null), each with its md5. */
    static List<Map<String, Object>> eventProjects(ServerState state, String orgroot, String projectCode) {
        List<Map<String, Object>> projects = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> project : state.eventProjects(orgroot)) {
            if (projectCode == null || projectCode.equals(String.valueOf(project.get("projectcode")))) {
                Map<String, Object> copy = new LinkedHashMap<String, Object>(project);
                copy.put("md5", CmtServer.md5Of(project));
                projects.add(copy);
            }
        }
        return projects;
    }

    /** The org root asked for ("taskorgroot"), else the signed-in user's. */
    static String orgRoot(Request r) {
        String orgroot = r.str("taskorgroot");
        return orgroot == null || orgroot.isEmpty() ? r.user().orgroot : orgroot;
    }
}
