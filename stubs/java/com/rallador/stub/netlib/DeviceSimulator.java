/*
 * Stand-in for the native networkLib library and the smart-socket devices behind it.
 *
 * The JNI shim stubs/native/networkLib.c hands NetworkLibApi's native calls to init, deinit and
 * push. push answers each command at once ({"result":true}, or false with an "exception" text) and
 * later sends the asynchronous reply (appTag = the command's apiID) from its own thread through
 * NetworkLibApi's private lum_nativeSendJsonToApp(int, String), called by reflection. Replies are
 * computed from the state kept here. The devices on the network come from the data file named by
 * the system property "netlib.stub.devices" (default stubs/devices.txt, lines "MAC type authCode
 * [offline]"); the library knows those a search found and those AddDevices (36) sent. pushData of
 * command 35 is this stand-in's own format: the JSON text of a push report 34.
 */
package com.rallador.stub.netlib;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class DeviceSimulator {
    private static final String OK = "{\"result\":true}";
    private static final String LATEST_VERSION = "1.3";
    /** Commands addressed to one device by macAddr. */
    private static final Set<Integer> DEVICE_COMMANDS = new HashSet<Integer>(Arrays.asList(
            7, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 24, 25, 28, 31, 32, 33, 37));
    /** Slots of the alarm, anti-theft and countdown tables (set/get/delete = apiID 13-15, 16-18, 19-21). */
    private static final int[] SLOTS = {8, 8, 1};
    private static final String[] ALARM_KEYS = {"repeat", "bActivated", "startHour", "startMinute", "stopHour", "stopMinute"};
    private static final String[] COUNTDOWN_KEYS = {"repeat", "bActivated", "brightLevel"};
    private static final long REPLY_DELAY_MS = 20, STEP_MS = 200;
    private static final float VOLTAGE = 230f, FREQUENCY = 50f, LOAD_WATTS = 60f, POWER_FACTOR = 0.98f;

    private static Object api;
    private static Method sendJsonToApp;
    private static ScheduledExecutorService executor;
    private static final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    /** From command 4: 1 Wi-Fi (devices answer over UDP), 0 mobile (over TCP), 2 none. */
    private static int networkType;
    /** Command 5, app in the background: unsolicited reports are dropped. */
    private static boolean paused;
    /** Raised by every new or stopped search, so the steps of an older search do nothing. */
    private static int searchGeneration;

    private DeviceSimulator() {
    }

    /** One smart socket: its pins, tables and firmware, and whether the library knows it. */
    private static final class Device {
        final String mac, type, authCode;
        final boolean onNetwork;
        final int ipAddr;
        final int[] bright, pushFlag;
        /** Alarm, anti-theft and countdown entries by table * 8 + pin. */
        final Map<Integer, List<JSONObject>> tables = new HashMap<Integer, List<JSONObject>>();
        boolean known, locked, upgrading;
        String swVersion = "1.2";
        double energyKwh;
        long meteredAt = System.currentTimeMillis();

        Device(String mac, String type, String authCode, boolean onNetwork, int ipAddr) {
            this.mac = mac;
            this.type = type;
            this.authCode = authCode;
            this.onNetwork = onNetwork;
            this.ipAddr = ipAddr;
            bright = new int["D2".equals(type) ? 2 : 1];
            pushFlag = new int[bright.length];
            Arrays.fill(pushFlag, 1);
        }

        List<JSONObject> table(int table, int pin) {
            return tables.computeIfAbsent(table * 8 + pin, k -> new ArrayList<JSONObject>());
        }

        /** Factory settings: unlocked, pins off, tables empty, and no longer known to the library. */
        void reset() {
            meter(this);
            known = locked = false;
            Arrays.fill(bright, 0);
            Arrays.fill(pushFlag, 1);
            for (List<JSONObject> list : tables.values()) {
                deleteEntries(list, null);
            }
        }
    }

    /** lum_nativeInit: remembers the NetworkLibApi object and starts from the data file. */
    public static synchronized void init(Object networkLibApi, int appType) {
        deinit();
        try {
            sendJsonToApp = networkLibApi.getClass().getDeclaredMethod("lum_nativeSendJsonToApp", int.class, String.class);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        sendJsonToApp.setAccessible(true);
        api = networkLibApi;
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "networkLib-stub");
            thread.setDaemon(true);
            return thread;
        });
        networkType = 1;
        paused = false;
        devices.clear();
        loadDevices(System.getProperty("netlib.stub.devices", "stubs/devices.txt"));
    }

    /** lum_nativeDeinit: drops all pending replies, searches, upgrades and countdowns. */
    public static synchronized void deinit() {
        if (executor != null) {
            executor.shutdownNow();
        }
        executor = null;
        api = null;
        searchGeneration++;
    }

    /** lum_nativePushMsgToSdk: takes one command and returns the immediate answer. */
    public static synchronized String push(String json) {
        try {
            JSONObject req = JSON.parseObject(json);
            if (req == null || !req.containsKey("apiID")) {
                return fail("no apiID");
            } else if (executor == null) {
                return fail("not initialised");
            }
            int id = req.getIntValue("apiID");
            switch (id) {
            case 1: case 27: case 29: case 38:
                return OK; // user name, log level, server, credentials: nothing here depends on them
            case 2:
                startSearch(req.getIntValue("waitSeconds"));
                return OK;
            case 3:
                searchGeneration++;
                return OK;
            case 4:
                setNetworkType(req.getIntValue("networkType"));
                return OK;
            case 5:
                paused = req.getIntValue("appPause") == 1;
                return OK;
            case 35:
                JSONObject data = JSON.parseObject(req.getString("pushData"));
                if (data == null || !data.containsKey("macAddr")) {
                    return fail("bad pushData");
                }
                JSONObject event = new JSONObject().fluentPut("macAddr", normalise(data.getString("macAddr")));
                for (String key : new String[] {"eventType", "eventData1", "eventFlag"}) {
                    event.put(key, data.getIntValue(key));
                }
                event.put("eventTime", data.getLongValue("eventTime"));
                schedule(() -> send(35, event), REPLY_DELAY_MS);
                return OK;
            case 36:
                addDevices(req.getJSONArray("list"));
                return OK;
            default:
                break;
            }
            Device d = devices.get(normalise(req.getString("macAddr")));
            int pin = req.getIntValue("pinIndex");
            if (!DEVICE_COMMANDS.contains(id)) {
                return fail("unknown apiID");
            } else if (d == null || !d.known) {
                return fail("unknown device");
            } else if (pin < 0 || pin >= d.bright.length) {
                return fail("bad pinIndex");
            } else if (id == 37) {
                d.known = false;
            } else {
                schedule(() -> reply(id, req, d, pin), REPLY_DELAY_MS);
            }
            return OK;
        } catch (RuntimeException e) {
            return fail("bad json: " + e.getMessage());
        }
    }

    /** The asynchronous reply to a device command; an unreachable device only gives result 255. */
    private static void reply(int id, JSONObject req, Device d, int pin) {
        JSONObject r = common(d);
        if (!reachable(d) && id != 12) {
            r.put("result", 255);
            send(id, id == 32 ? r.fluentPut("process", 255) : r);
            return;
        }
        switch (id) {
        case 7:
            send(7, r.fluentPut("pinIndex", pin).fluentPut("brightLevel", level(req.getIntValue("brightLevel"))));
            switchPin(d, pin, level(req.getIntValue("brightLevel")), 4);
            return;
        case 8:
            r.fluentPut("pinIndex", pin).put("brightLevel", d.bright[pin]);
            break;
        case 10: case 24:
            d.locked = id == 10;
            r.put("bLocked", d.locked);
            break;
        case 11:
            JSONArray flags = new JSONArray();
            for (int p = 0; p < d.pushFlag.length; p++) {
                flags.add(new JSONObject().fluentPut("pinIndex", p).fluentPut("pushStatus", d.pushFlag[p]));
            }
            r.fluentPut("swVersion", d.swVersion).fluentPut("pushFlag", flags)
                    .put("deviceName", d.type + "-" + d.mac.substring(Math.max(0, d.mac.length() - 4)));
            break;
        case 13: case 16: case 19:
            r.put("result", setEntry(d, (id - 13) / 3, pin, req));
            break;
        case 14: case 17: case 20:
            r.fluentPut("pinIndex", pin).put("data", entries(d.table((id - 14) / 3, pin)));
            break;
        case 15: case 18: case 21:
            Object index = req.get("index");
            deleteEntries(d.table((id - 15) / 3, pin), index instanceof List ? (List<?>) index : Arrays.asList(index));
            r.put("result", 0);
            break;
        case 22:
            d.pushFlag[pin] = req.getIntValue("pushStatus") == 1 ? 1 : 0;
            r.fluentPut("pinIndex", pin).put("pushStatus", d.pushFlag[pin]);
            break;
        case 25:
            d.reset();
            r = common(d).fluentPut("result", 0);
            break;
        case 28:
            r.put("ipAddr", d.ipAddr);
            break;
        case 31:
            meter(d);
            float power = power(d), pf = power > 0 ? POWER_FACTOR : 0f;
            r.fluentPut("power", power).fluentPut("voltage", VOLTAGE).fluentPut("PF", pf).fluentPut("frequent", FREQUENCY)
                    .fluentPut("current", power > 0 ? power / (VOLTAGE * pf) : 0f).put("energy", (float) d.energyKwh);
            break;
        case 32:
            String swUrl = req.getString("swUrl");
            if (swUrl == null || swUrl.isEmpty() || d.upgrading) {
                // 255/255 is a failed upgrade, 255 with any other progress "still upgrading"
                r.fluentPut("result", 255).put("process", d.upgrading ? 0 : 255);
                break;
            }
            d.upgrading = true;
            for (int step = 0; step <= 5; step++) {
                int process = step * 20;
                schedule(() -> {
                    if (process == 100) {
                        d.swVersion = LATEST_VERSION;
                        d.upgrading = false;
                    }
                    send(32, common(d).fluentPut("result", 0).fluentPut("process", process));
                }, step * STEP_MS);
            }
            return;
        case 33:
            r.fluentPut("swVersion", LATEST_VERSION)
                    .put("swUrl", "http://127.0.0.1/firmware/" + d.type + "-" + LATEST_VERSION + ".bin");
            break;
        default:
            break;
        }
        send(id, r);
    }

    /** Sets a pin; a change is reported as status 9 and push report 34 with the given event type. */
    private static void switchPin(Device d, int pin, int level, int eventType) {
        if (d.bright[pin] == level) {
            return;
        }
        meter(d);
        d.bright[pin] = level;
        if (reachable(d)) {
            report(d, 9, common(d).fluentPut("pinIndex", pin).fluentPut("brightLevel", level));
            report(d, 34, new JSONObject().fluentPut("macAddr", d.mac).fluentPut("eventType", eventType)
                    .fluentPut("eventData1", level != 0 ? 1 : 0).fluentPut("eventData2", 0).fluentPut("eventFlag", pin)
                    .fluentPut("eventTime", System.currentTimeMillis() / 1000));
        }
    }

    /** Index 255 takes the first free slot; returns 0, or 255 when there is no such slot. */
    private static int setEntry(Device d, int table, int pin, JSONObject req) {
        List<JSONObject> list = d.table(table, pin);
        int index = req.getIntValue("index");
        if (index == 255) {
            index = 1;
            for (JSONObject entry : list) { // sorted by index
                index += entry.getIntValue("index") == index ? 1 : 0;
            }
        }
        if (index < 1 || index > SLOTS[table]) {
            return 255;
        }
        deleteEntries(list, Arrays.asList(index));
        JSONObject entry = new JSONObject().fluentPut("index", index);
        for (String key : table < 2 ? ALARM_KEYS : COUNTDOWN_KEYS) {
            entry.put(key, req.getIntValue(key));
        }
        if (table == 2) {
            long millis = Math.max(0, req.getIntValue("countDownTime")) * 1000L;
            entry.put("countdownTime", millis / 1000);
            if (entry.getIntValue("bActivated") == 1) {
                entry.put("endAt", System.currentTimeMillis() + millis);
                entry.put("task", schedule(() -> {
                    if (list.remove(entry)) {
                        switchPin(d, pin, level(entry.getIntValue("brightLevel")), 2);
                    }
                }, millis));
            }
        }
        list.add(entry);
        list.sort(Comparator.comparingInt(e -> e.getIntValue("index")));
        return 0;
    }

    /** The entries as the app reads them; a running countdown gives its seconds left. */
    private static JSONArray entries(List<JSONObject> list) {
        JSONArray data = new JSONArray();
        for (JSONObject entry : list) {
            JSONObject copy = entry.clone();
            copy.remove("task");
            Long endAt = (Long) copy.remove("endAt");
            if (endAt != null) {
                copy.put("countdownTime", Math.max(0, (endAt - System.currentTimeMillis() + 999) / 1000));
            }
            data.add(copy);
        }
        return data;
    }

    /** Removes the entries in the given slots (all for null) and stops their countdowns. */
    private static void deleteEntries(List<JSONObject> list, List<?> slots) {
        for (Iterator<JSONObject> it = list.iterator(); it.hasNext();) {
            JSONObject entry = it.next();
            if (slots == null || slots.contains(entry.get("index"))) {
                if (entry.get("task") != null) {
                    ((Future<?>) entry.get("task")).cancel(false);
                }
                it.remove();
            }
        }
    }

    /** Every reachable device on Wi-Fi answers in turn, then the search times out within waitSeconds. */
    private static void startSearch(int waitSeconds) {
        int generation = ++searchGeneration;
        List<Device> found = new ArrayList<Device>();
        for (Device d : devices.values()) {
            if (d.onNetwork && networkType == 1) {
                found.add(d);
            }
        }
        long step = waitSeconds > 0 ? Math.min(STEP_MS, waitSeconds * 1000L / (found.size() + 1)) : STEP_MS;
        for (int i = 0; i <= found.size(); i++) {
            Device d = i < found.size() ? found.get(i) : null;
            schedule(() -> {
                if (generation == searchGeneration && d == null) {
                    searchGeneration++;
                    send(2, new JSONObject().fluentPut("timeout", true));
                } else if (generation == searchGeneration) {
                    d.known = true;
                    send(2, common(d).fluentPut("deviceType", d.type).fluentPut("companyCode", "F1")
                            .fluentPut("authCode", d.authCode).fluentPut("timeout", false));
                }
            }, (i + 1) * step);
        }
    }

    /** A new phone network changes every device's link, reported as 6. */
    private static void setNetworkType(int type) {
        if (type != networkType) {
            networkType = type;
            schedule(() -> {
                for (Device d : devices.values()) {
                    if (d.onNetwork) {
                        report(d, 6, common(d));
                    }
                }
            }, REPLY_DELAY_MS);
        }
    }

    private static void addDevices(JSONArray list) {
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject child = list.getJSONObject(i);
            String mac = normalise(child.getString("macAddr"));
            if (!mac.isEmpty()) {
                // an account device missing from the data file is known, but never reachable
                devices.putIfAbsent(mac, new Device(mac, child.getString("deviceType"), child.getString("authCode"), false, 0));
                devices.get(mac).known = true;
            }
        }
    }

    private static void loadDevices(String path) {
        try {
            int host = 10;
            for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
                String[] f = line.trim().split("[\\s,]+");
                if (f.length >= 3 && !f[0].startsWith("#")) {
                    boolean offline = f.length > 3 && "offline".equalsIgnoreCase(f[3]);
                    // IP 127.0.0.host as a little-endian int, like WifiInfo.getIpAddress
                    Device d = new Device(normalise(f[0]), f[1].toUpperCase(Locale.ROOT), f[2], !offline, 127 | host++ << 24);
                    devices.put(d.mac, d);
                }
            }
        } catch (IOException e) {
            System.err.println("networkLib stand-in: no device file " + path + ": " + e);
        }
    }

    /** The block most replies start with. */
    private static JSONObject common(Device d) {
        return new JSONObject().fluentPut("macAddr", d.mac).fluentPut("bLocked", d.locked)
                .fluentPut("tcpOnline", d.onNetwork && networkType == 0).fluentPut("udpOnline", d.onNetwork && networkType == 1);
    }

    private static boolean reachable(Device d) {
        return d.onNetwork && (networkType == 0 || networkType == 1);
    }

    /** Adds the energy used since the last reading, in kWh. */
    private static void meter(Device d) {
        long now = System.currentTimeMillis();
        d.energyKwh += power(d) * (now - d.meteredAt) / 3.6e9;
        d.meteredAt = now;
    }

    private static float power(Device d) {
        float watts = 0f;
        for (int level : d.bright) {
            watts += LOAD_WATTS * level / 255f;
        }
        return watts;
    }

    private static int level(int brightLevel) {
        return Math.max(0, Math.min(255, brightLevel));
    }

    private static String normalise(String mac) {
        return mac == null ? "" : mac.replace(":", "").toUpperCase(Locale.ROOT);
    }

    private static String fail(String exception) {
        return new JSONObject().fluentPut("result", false).fluentPut("exception", exception).toJSONString();
    }

    /** Unsolicited reports reach the app only for known devices while it is in the foreground. */
    private static void report(Device d, int appTag, JSONObject r) {
        if (d.known && !paused) {
            send(appTag, r);
        }
    }

    /** Runs the task on the stand-in's thread, holding the same lock as push. */
    private static Future<?> schedule(Runnable task, long delayMillis) {
        return executor.schedule(() -> {
            synchronized (DeviceSimulator.class) {
                task.run();
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    private static void send(int appTag, JSONObject r) {
        try {
            if (api != null) {
                sendJsonToApp.invoke(api, appTag, r.toJSONString());
            }
        } catch (ReflectiveOperationException e) {
            System.err.println("networkLib stand-in: " + e);
        }
    }
}
