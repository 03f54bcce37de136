/*
 * Queues v3-format report events per user as a JSON list in MMKV under its own key, apart from the
 * older event store. saveEventKey builds an event from an id and passes it to saveEvent. saveEvent
 * reloads the list and picks the entry whose user_id equals the logged-in account, or one with an
 * empty user_id when no one is logged in. It then appends, trims and writes everything back via
 * persistEvents. After a batch is sent, removeUploadedEvents drops stored events that match it by
 * user_id, event_id and event_time; nothing is cached between calls.
 */
package app.bridge;

import com.beldano.sdk.ChannelManage;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventV3Data;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 事件上报数据v3
 */
public class EventV3DataStore {

    //加载事件数据
    public static List<EventV3Data> loadEvents() {
        // Returns null, not an empty list, when the key is unset or holds an empty string.
        String eventListJson = MMKVUtils.kv.getString("aw_sdk_sp_user_event_v3", "");
        if (Kits.Empty.check(eventListJson)) {
            return null;
        }
        return FastJsonUtils.toList(eventListJson, EventV3Data.class);
    }

    //保存KEY
    public static void saveEventKey(String key) {
        // A rejected key is only logged, and no entry is created.
        if (Kits.Empty.check(key)) {
            LogTool.e("保存要上报的数据Key为空");
            return;
        }

        EventV3Data.EventsBean eventsBean = new EventV3Data.EventsBean();
        // Only event_id is set, so event_time and the other fields keep the bean's defaults.
        eventsBean.event_id = key;

        saveEvent(eventsBean);
    }

    //保存事件
    public static void saveEvent(EventV3Data.EventsBean eventsBean) {
        boolean isHas = false;
        LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
        //加载上次存储的数据
        List<EventV3Data> localEventList = loadEvents();

        // Two early-return cases: no stored list, handled the same whether or not someone is
        // logged in, and a stored list with no logged-in user.
        if (Kits.Empty.check(localEventList) || userInfo == null) {
            if (!Kits.Empty.check(localEventList) && userInfo == null) {
                // For an anonymous save, the first entry with an empty user_id takes the event and
                // the list is saved without trimming. If none has an empty id, a new entry is made
                // after the loop.
                for (EventV3Data eventData : localEventList) {
                    if (Kits.Empty.check(eventData.user_id)) {
                        if (eventData.events == null) {
                            eventData.events = new ArrayList<>();
                        }
                        eventData.events.add(eventsBean);
                        persistEvents(localEventList);
                        return;
                    }
                }
            } else {
                //第一次保存或数据为空
                localEventList = new ArrayList<>();
            }
            // userInfo can be null here; addNewUserEvent then leaves user_id unassigned unless the
            // placeholder app id is configured.
            addNewUserEvent(userInfo, localEventList, eventsBean);
            persistEvents(localEventList);
            return;
        }
        //达到上限
        if (localEventList.size() > 50) {
            //移除5个
            localEventList.subList(0, 5).clear();
        }
        // The list was capped just above: over 50 entries drops the first five, so 55 entries
        // become 50, and at most one more is appended below. Only the first entry matching the
        // account is updated.
        for (int i = 0; i < localEventList.size(); i++) {
            EventV3Data localEventV3Data = localEventList.get(i);
            //判断用户是否一样,用户名一样
            if (!Kits.Empty.check(localEventV3Data.user_id) && localEventV3Data.user_id.equals(userInfo.account)) {
                isHas = true;
                List<EventV3Data.EventsBean> localEvents = localEventV3Data.events;
                // Channel, device and version fields are refreshed on every save to an existing
                // entry. A missing channel becomes "0", and the OAID is used when the IMEI is
                // empty.
                String awChannelId = ChannelManage.channelId;
                localEventV3Data.channel_id = Kits.Empty.check(awChannelId) ? "0" : awChannelId;
                String imei = Constants.IMEI;
                String oaid = Constants.OAID;
                localEventV3Data.device_id = Kits.Empty.check(imei) ? oaid : imei;
                // Format is the app version name, then "&", then the SDK version name.
                localEventV3Data.app_ver = Kits.Package.getVersionName() + "&" + Constants.SDKVersionName.VERSION_NAME;

                // Per-user cap: above 100 events the oldest five go first, so 104 become 99 and
                // then 100 with the new one.
                if (Kits.Empty.check(localEvents)) {
                    localEvents = new ArrayList<>();
                } else {
                    //达到上限
                    if (localEvents.size() > 100) {
                        //移除5个
                        localEvents.subList(0, 5).clear();
                    }
                }
                localEvents.add(eventsBean);
                // Needed so a freshly created event list is attached to the entry.
                localEventV3Data.events = localEvents;

                break;
            }
        }
        //未找到该用户的数据,添加到最后
        if (!isHas) {
            // No entry matched the account, so one is appended at the end.
            addNewUserEvent(userInfo, localEventList, eventsBean);
        }
        persistEvents(localEventList);

    }

    //持久化事件V3
    public static void persistEvents(List<EventV3Data> localEventList) {
        // Replaces the stored value with the complete list and logs the JSON at verbose level.
        String json = FastJsonUtils.toJson(localEventList);
        MMKVUtils.kv.putString("aw_sdk_sp_user_event_v3", json);
        LogTool.v("aw_event", "保存要上报的数据：" + json);
    }

    //添加新的用户事件
    public static void addNewUserEvent(LoginResultBean.DataBean userInfo, List<EventV3Data> localEventList, EventV3Data.EventsBean eventsBean) {
        EventV3Data bean = new EventV3Data();
        // When the app id is the placeholder "YOUR_APP_ID", every new entry uses REPORT_GAME_ID.
        // Otherwise the account is used if present, and user_id is left unassigned if not.
        if (!Constants.APP_ID.equals("YOUR_APP_ID")) {
            if (userInfo != null && !Kits.Empty.check(userInfo.account)) {
                bean.user_id = userInfo.account;
            }
        } else {
            bean.user_id = Constants.REPORT_GAME_ID;
        }

        String awChannelId = ChannelManage.channelId;
        bean.channel_id = Kits.Empty.check(awChannelId) ? "0" : awChannelId;

        // A new entry holds just this event; device_id and app_ver wait for a later save that
        // finds it by account.
        bean.events = new ArrayList<>();
        bean.events.add(eventsBean);
        localEventList.add(bean);
    }

    //移除事件
    public static void removeUploadedEvents(List<EventV3Data> deleteList) {
        // Both an empty batch and an empty store return before anything is rewritten.
        if (Kits.Empty.check(deleteList)) {
            return;
        }
        List<EventV3Data> localEventList = loadEvents();
        if (Kits.Empty.check(localEventList)) {
            return;
        }
        for (Iterator<EventV3Data> iterator = localEventList.iterator(); iterator.hasNext(); ) {
            EventV3Data localEventV3Data = iterator.next();
            if (localEventV3Data == null) {
                continue;
            }
            // Events saved with no user sit under an empty id; like a user's, only the sent ones go.
            String localUniqueId = localEventV3Data.user_id == null ? "" : localEventV3Data.user_id;
            List<EventV3Data.EventsBean> events = localEventV3Data.events;
            // Entries already without events are removed. Entries emptied in this pass keep an
            // empty list until a later call.
            if (Kits.Empty.check(events)) {
                iterator.remove();
                continue;
            }

            for (int i = 0; i < deleteList.size(); i++) {
                EventV3Data deleteEventV3Data = deleteList.get(i);
                // Null ids on either side compare as empty strings, so anonymous entries match
                // anonymous batch entries.
                String deleteUniqueId = deleteEventV3Data.user_id == null ? "" : deleteEventV3Data.user_id;
                if (localUniqueId.equals(deleteUniqueId)) {
                    List<EventV3Data.EventsBean> deleteEvents = deleteEventV3Data.events;
                    // A batch entry without events removes nothing.
                    if (Kits.Empty.check(deleteEvents)) {
                        continue;
                    }

                    for (Iterator<EventV3Data.EventsBean> eventIterator = events.iterator(); eventIterator.hasNext(); ) {
                        EventV3Data.EventsBean localEventBean = eventIterator.next();
                        boolean isSame = false;
                        for (EventV3Data.EventsBean deleteEventBean : deleteEvents) {
                            // Both event_time and event_id must match; an event with the same id
                            // but a different time stays queued.
                            if (deleteEventBean.event_time == localEventBean.event_time && deleteEventBean.event_id.equals(localEventBean.event_id)) {
                                isSame = true;
                                break;
                            }
                        }

                        if (isSame) {
                            eventIterator.remove();
                        }
                    }
                }
            }
        }
        // Unlike persistEvents, this write is not logged.
        String json = FastJsonUtils.toJson(localEventList);
        MMKVUtils.kv.putString("aw_sdk_sp_user_event_v3", json);
    }
}
