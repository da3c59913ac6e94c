/*
 * Maps a numeric action code, fixed when the listener is built, to one of the activity's
 * behaviours when a view is clicked. These behaviours include switching screens, pasting and
 * playing a URL, copying referral data, toggling a stored preference, confirming account deletion,
 * driving the in-app browser and submitting the auth form. All state lives on the passed
 * MainActivity, and the listener only reads its fields and views and calls its methods. Sending an
 * OTP and activation are handed to the activity's executor after the input has been read on the
 * click thread, while every other action runs inline.
 */
package app.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Toast
import site.sysavex.browser.MainActivity
import site.sysavex.browser.R

/**
 * Click listener that runs one of the activity's button actions, chosen by [action].
 */
class ButtonClickListener(val activity: MainActivity, val action: Int) :
    View.OnClickListener {
    /**
     * The clicked view is ignored, so the same instance can be attached to several views and they
     * will all run the action chosen at construction.
     */
    override fun onClick(v: View?) {
        // Actions are matched by number only, so any code not listed below, including negative
        // ones or codes above 28, falls into the auth-submit branch at the end.
        when (action) {
            0 -> {} // no action

            1 -> activity.showStage(3)

            2 -> activity.showStage(3)

            // Download the known update, or check for one first
            3 -> {
                activity.showStage(3)
                // The update info is read once into a local, so the null check and the download
                // use the same value; when none is known, a check is started with true instead.
                val info = activity.updateInfo
                if (info != null) activity.downloadUpdate(info)
                else activity.checkForUpdate(true)
            }

            4 -> activity.showStage(1)

            // Paste the clipboard text into the home URL field
            5 -> {
                val cb = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Each step of the chain tolerates null, so an empty or non-text clipboard yields
                // an empty string and leaves the field unchanged.
                val pasteText = cb.primaryClip?.getItemAt(0)?.coerceToText(activity)?.toString()?.trim() ?: ""
                if (pasteText.isNotEmpty()) activity.etHomeUrl.setText(pasteText)
            }

            6 -> {
                val url = activity.etHomeUrl.text.toString().trim()
                // Only absolute http or https URLs are played; a bare host without a scheme shows
                // a toast instead.
                if (url.startsWith("http://") || url.startsWith("https://"))
                    activity.playStream(url, url, 0.0, "", false, "", "", false, null, "")
                else Toast.makeText(activity, "Vui lòng dán link http:// hoặc https://", Toast.LENGTH_SHORT).show()
            }

            7 -> {
                val url = activity.etHomeUrl.text.toString().trim()
                if (url.startsWith("http://") || url.startsWith("https://"))
                    // The call is identical to action 6 except that the fifth argument is true.
                    activity.playStream(url, url, 0.0, "", true, "", "", false, null, "")
                else Toast.makeText(activity, "Vui lòng dán link phim trước!", Toast.LENGTH_SHORT).show()
            }

            8 -> activity.openTelegram()

            9 -> activity.openTelegram()

            // Privacy Policy
            10 -> {
                // startActivity throws when no app can handle the view intent; the catch then
                // copies the same link to the clipboard instead.
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://browser.example/privacy")))
                } catch (e: Exception) {
                    activity.copyToClipboard("Privacy Policy", "https://browser.example/privacy")
                }
            }

            // Copy referral code
            11 -> {
                // orEmpty covers both a missing profile and a missing code, and in either case
                // nothing is copied.
                val code = activity.accountProfile?.referralCode.orEmpty()
                if (code.isNotEmpty()) activity.copyToClipboard("Mã giới thiệu", code)
            }

            // Copy VIP invite link
            12 -> {
                val code = activity.accountProfile?.referralCode.orEmpty()
                if (code.isNotEmpty()) activity.copyToClipboard("Link mời VIP", "https://browser.example/?ref=$code")
            }

            // Auto-next episode toggle, gated to VIP.
            13 -> {
                // Either an active VIP flag on the account profile or the locally stored flag
                // unlocks the toggle.
                val canUnlock = activity.accountProfile?.vip?.isValid == true || activity.prefs.isVip
                if (!canUnlock) {
                    Toast.makeText(
                        activity,
                        "Tự chuyển tập là tính năng VIP — mời bạn hoặc nâng VIP để bật!",
                        Toast.LENGTH_LONG
                    ).show()
                    activity.showVipPurchaseDialog()
                    return
                }
                // The stored value defaults to true, so the first press with no saved value stores
                // false.
                val newValue = !(activity.prefs.preferences as SharedPreferences).getBoolean("vip_auto_next_enabled", true)
                (activity.prefs.preferences as SharedPreferences).edit().putBoolean("vip_auto_next_enabled", newValue).apply()
                // updateAuthUi is called after the write is queued so the UI can show the new
                // state.
                activity.updateAuthUi()
            }

            // Delete account
            14 -> {
                val accountId = activity.prefs.getToken()
                // Without a stored account id no dialog is shown at all.
                if (accountId.isEmpty()) return
                val pwdInput = EditText(activity).apply {
                    hint = "Nhập mật khẩu hiện tại để xác nhận xóa"
                    inputType = android.text.InputType.TYPE_CLASS_TEXT or
                        android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
                    setTextColor(Color.WHITE)
                    setHintTextColor(Color.parseColor("#71717A"))
                }
                val layout = android.widget.LinearLayout(activity).apply {
                    orientation = android.widget.LinearLayout.VERTICAL
                    // The padding is converted from 18 dp to pixels; for example, at density 2.0
                    // this gives 36 px at the sides and 18 px at the top.
                    val pad = (18 * resources.displayMetrics.density).toInt()
                    setPadding(pad, pad / 2, pad, 0)
                    addView(android.widget.TextView(activity).apply {
                        text = "Hành động này sẽ xóa vĩnh viễn tài khoản, phiên đăng nhập và toàn bộ Tủ phim của bạn. Không thể khôi phục!"
                        setTextColor(Color.parseColor("#FCA5A5"))
                        textSize = 12.5f
                        setPadding(0, 0, 0, pad / 2)
                    })
                    addView(pwdInput)
                }
                android.app.AlertDialog.Builder(activity)
                    .setTitle("Xóa tài khoản vĩnh viễn")
                    .setView(layout)
                    .setNeutralButton("Quên MK? Xóa bằng OTP", DeleteAccountClickListener(activity))
                    .setNegativeButton("Hủy", null)
                    .setPositiveButton("Xóa vĩnh viễn", PasswordConfirmListener(pwdInput,activity,accountId))
                    .show()
            }

            // Library source filter (All / Bookmarked)
            15 -> {
                // The two filter buttons swap styles so that only the selected source looks
                // active, and then the home list is reloaded for it.
                activity.catalogSource = "all"
                activity.btnLibAll.setBackgroundResource(R.drawable.btn_amber_solid)
                activity.btnLibAll.setTextColor(Color.WHITE)
                activity.btnLibBm.setBackgroundResource(R.drawable.btn_outline_dark)
                activity.btnLibBm.setTextColor(Color.parseColor("#A1A1AA"))
                activity.refreshHome()
            }

            16 -> {
                activity.catalogSource = "bookmarked"
                activity.btnLibBm.setBackgroundResource(R.drawable.btn_amber_solid)
                activity.btnLibBm.setTextColor(Color.WHITE)
                activity.btnLibAll.setBackgroundResource(R.drawable.btn_outline_dark)
                activity.btnLibAll.setTextColor(Color.parseColor("#A1A1AA"))
                activity.refreshHome()
            }

            // Browser screen
            17 -> activity.showStage(1)
            18 -> activity.refreshHome()
            19 -> {
                // Back steps through the web history first and leaves for stage 0 only when there
                // is none.
                if (activity.webBrowser.canGoBack()) activity.webBrowser.goBack() else activity.showStage(0)
            }

            20 -> activity.loadBrowserUrl(activity.etBrUrl.text.toString())
            21 -> activity.webBrowser.reload()
            22 -> activity.extractPageMedia(false)
            23 -> activity.extractPageMedia(true)

            // Mobile auth tabs
            24 -> activity.setAuthMode(0)
            25 -> activity.setAuthMode(1)
            26 -> {
                // Toggle forgot mode
                val next = if (activity.authMode == 2) 0 else 2
                activity.setAuthMode(next)
            }

            // Send OTP
            27 -> {
                val email = activity.etMobUsername.text.toString().trim()
                // The only check is for an "@", so the error text is shown and no request is sent
                // when it is missing.
                if (!email.contains("@")) {
                    activity.tvMobAuthErr.setTextColor(Color.parseColor("#F87171"))
                    activity.tvMobAuthErr.text = "Vui lòng nhập Email hợp lệ trước khi gửi OTP."
                    activity.tvMobAuthErr.visibility = View.VISIBLE
                    return
                }
                val kind = if (activity.authMode == 2) "reset_password" else "register"
                activity.tvMobAuthErr.visibility = View.GONE
                // The button is disabled before the work is queued, and nothing in this listener
                // enables it again.
                activity.btnMobSendOtp.isEnabled = false
                activity.executor.execute { activity.sendOtp(email, kind) }
            }

            28 -> activity.showStage(2)

            // Auth submit
            else -> {
                // All fields are read here on the click thread, because views must not be touched
                // from the executor. The password is kept untrimmed, while the referral and VIP
                // codes are uppercased, so " ab12 " becomes "AB12".
                val email = activity.etMobUsername.text.toString().trim()
                val pass = activity.etMobPassword.text.toString()
                val otp = activity.etMobOtpCode.text.toString().trim()
                val display = activity.etMobDisplay.text.toString().trim()
                val ref = activity.etMobRegRef.text.toString().trim().uppercase()
                val vipCode = activity.etMobRegVip.text.toString().trim().uppercase()

                activity.tvMobAuthErr.visibility = View.GONE;
                activity.btnMobAuthSubmit.isEnabled = false
                // performActivation takes its arguments in a different order from the one in which
                // they are read (email, password, display, VIP code, OTP, referral), so keep this
                // order when changing the call.
                activity.executor.execute {
                    activity.performActivation(
                        email,
                        pass,
                        display,
                        vipCode,
                        otp,
                        ref
                    )
                }
            }
        }
    }
}
