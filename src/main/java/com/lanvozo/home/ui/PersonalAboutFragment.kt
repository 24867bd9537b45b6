/*
 * Shows one profile's facts as lines of text. newInstance stores the user as JSON in the
 * arguments, and initView parses it back to build tvAbout's text.
 */
package com.lanvozo.home.ui

import androidx.core.os.bundleOf
import com.google.gson.Gson
import com.lanvozo.common.base.BaseFragment
import com.lanvozo.common.bean.UserBean
import com.lanvozo.common.support.Constants
import com.lanvozo.common.utils.showMoney
import com.lanvozo.home.R
import com.lanvozo.home.databinding.FragmentPersonalAboutBinding

/** The profile's "关于我" tab: id, age, place and call price. */
class PersonalAboutFragment : BaseFragment<FragmentPersonalAboutBinding>() {
    override fun getLayoutId() = R.layout.fragment_personal_about

    override fun initView() {
        // With no "user" argument, fromJson yields null and the tab stays blank.
        val user = Gson().fromJson(arguments?.getString("user"), UserBean::class.java) ?: return
        // The province is looked up at level 1 and the city at level 2. A null or non-numeric code
        // adds nothing, and the names join with no separator.
        val place = listOf(user.province to 1, user.city to 2)
            .joinToString("") { (code, level) -> code?.toIntOrNull()?.let { Constants.getCityNameForCode(it, level) } ?: "" }
        // Zero age, an empty place or a zero price drops that line; for example, age 0 leaves the
        // ID, place and price lines.
        mBinding?.tvAbout?.text = listOfNotNull(
            "ID：${user.userId}",
            if (user.age > 0) "年龄：${user.age}岁" else null,
            if (place.isNotEmpty()) "所在地：$place" else null,
            if (user.videoPrice > 0) "视频通话：${showMoney(user.videoPrice.toString())}金币/分钟" else null
        ).joinToString("\n")
    }

    companion object {
        fun newInstance(user: UserBean) = PersonalAboutFragment().apply { arguments = bundleOf("user" to Gson().toJson(user)) }
    }
}
