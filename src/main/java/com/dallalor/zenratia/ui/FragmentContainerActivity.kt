/*
 * Hosts one of five screens in a single activity. start stores a type string under the arg extra,
 * and initData reads it back, shows the title bar with a matching title and adds the matching
 * fragment to the container. The note, collect and wrong-exercise fragments receive the activity's
 * whole extras bundle as arguments. While the member screen is shown, a payment success or failure
 * event closes the activity.
 */
package com.dallalor.zenratia.ui

import android.content.Context
import android.content.Intent
import android.view.View
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.data.EventEntity
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.collect.CollectListFragment
import com.dallalor.zenratia.ui.me.MeFragment
import com.dallalor.zenratia.ui.note.NoteListFragment
import com.dallalor.zenratia.ui.vip.MemberFragment
import com.dallalor.zenratia.ui.wrongex.WrongExListFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentContainerActivity : BaseActivity() {

    /**
     * These are the values start stores under arg and initData matches; any other type adds no
     * fragment.
     */
    companion object {
        val TYPE_USER_INFO = "user_info"
        val TYPE_MEMBER_INFO = "member_info"
        val TYPE_PAPER_NOTE = "paper_note"
        val TYPE_PAPER_COLLECT = "paper_collect"
        val TYPE_PAPER_WRONGEX = "paper_wrongex"

        fun start(context: Context, type: String) {
            val intent = Intent(context, FragmentContainerActivity::class.java)
            intent.putExtra("arg", type)
            context.startActivity(intent)
        }
    }

    /**
     * Kept after initData so onEvent can tell whether the member screen is showing.
     */
    var type: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_fragment_container
    }

    override fun initData() {
        super.initData()

        // This is null when the intent has no arg extra; then no branch matches and the
        // transaction commits empty.
        type = intent.getStringExtra("arg")

        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()

        when (type) {
            TYPE_USER_INFO -> {
                findViewById<TitleBar>(R.id.titlebar_x).visibility = View.VISIBLE
                findViewById<TitleBar>(R.id.titlebar_x)!!.setTitle("个人中心")
                transaction.add(R.id.fl_fragment_container, MeFragment())
            }
            TYPE_MEMBER_INFO -> {
                findViewById<TitleBar>(R.id.titlebar_x).visibility = View.VISIBLE
                findViewById<TitleBar>(R.id.titlebar_x)!!.setTitle("开通会员")
                transaction.add(R.id.fl_fragment_container, MemberFragment())
            }
            TYPE_PAPER_NOTE -> {
                findViewById<TitleBar>(R.id.titlebar_x).visibility = View.VISIBLE
                findViewById<TitleBar>(R.id.titlebar_x)!!.setTitle("我的笔记")
                // Passing intent.extras forwards arg along with any other keys the caller put on
                // the intent.
                transaction.add(R.id.fl_fragment_container, NoteListFragment().apply {
                    arguments = intent.extras
                })
            }
            TYPE_PAPER_COLLECT -> {
                findViewById<TitleBar>(R.id.titlebar_x).visibility = View.VISIBLE
                findViewById<TitleBar>(R.id.titlebar_x)!!.setTitle("我的收藏")
                transaction.add(R.id.fl_fragment_container, CollectListFragment().apply {
                    arguments = intent.extras
                })
            }
            TYPE_PAPER_WRONGEX -> {
                findViewById<TitleBar>(R.id.titlebar_x).visibility = View.VISIBLE
                findViewById<TitleBar>(R.id.titlebar_x)!!.setTitle("错题集")
                transaction.add(R.id.fl_fragment_container, WrongExListFragment().apply {
                    arguments = intent.extras
                })
            }
        }

        // commitAllowingStateLoss commits even after the activity's state was saved, accepting
        // that the change may be lost on restore.
        transaction.commitAllowingStateLoss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventEntity: EventEntity) {
        when (eventEntity.key) {
            "order_pay_success",
            "order_pay_failed" -> {
                // Both payment outcomes close only the member screen; the other screens ignore
                // these events.
                if (type == TYPE_MEMBER_INFO) {
                    finish()
                }
            }

        }

    }
}
