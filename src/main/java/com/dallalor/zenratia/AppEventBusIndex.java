/*
 * Maps each subscriber class to the names, event types and delivery threads of its subscriber
 * methods, so EventBus can read them from this table instead of scanning classes. The static block
 * fills the map once when the class loads, through putIndex, and getSubscriberInfo only reads it
 * afterwards. Every entry subscribes one method taking EventEntity on the main thread. A class not
 * listed here gets null from the lookup.
 */
package com.dallalor.zenratia;

import com.dallalor.core.data.EventEntity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class AppEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by exact subscriber class. It is written only during class initialization and only
     * read afterwards, so lookups need no locking.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag asks EventBus to look at this class's superclasses too. The method name
        // string must match a public method with an EventEntity parameter. Renaming either side
        // without the other makes registration of that class fail when the method is resolved.
        putIndex(new SimpleSubscriberInfo(com.dallalor.zenratia.ui.home.HomeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventEntity.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dallalor.zenratia.ui.vip.MemberFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventEntity.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dallalor.zenratia.ui.order.PayTypeActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventEntity.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dallalor.zenratia.ui.me.MeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventEntity.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dallalor.zenratia.ui.order.OrderListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventEntity.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dallalor.zenratia.ui.AppLauncherActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventEntity.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dallalor.zenratia.ui.login.LoginActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventEntity.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dallalor.zenratia.ui.main.MainGroupActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventEntity.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dallalor.zenratia.ui.plan.PlanFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventEntity.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dallalor.zenratia.ui.FragmentContainerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventEntity.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dallalor.zenratia.ui.vip.VipFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventEntity.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dallalor.zenratia.ui.player.PolyvPlayerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventEntity.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dallalor.zenratia.ui.me.UserMemberActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventEntity.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.dallalor.zenratia.ui.paper.PaperFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventEntity.class, ThreadMode.MAIN),
        }));

        // Unlike the other entries, the application class subscribes through a method named
        // onAppGlobeEvent rather than onEvent, so the string here must follow that name.
        putIndex(new SimpleSubscriberInfo(com.dallalor.zenratia.HlsApp.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAppGlobeEvent", EventEntity.class, ThreadMode.MAIN),
        }));

        // To add a subscriber, append an entry in the same form, with the exact method name, event
        // type and thread mode.
        putIndex(new SimpleSubscriberInfo(com.dallalor.zenratia.ui.collect.CollectListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", EventEntity.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Because this is a map put, registering the same class twice keeps only the later entry.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // The lookup matches the exact runtime class only. For example, a subclass of HomeFragment
        // that is not listed itself gets null here.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
