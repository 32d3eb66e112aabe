/*
 * Lets the user pick a delivery day (today, tomorrow or a date from a calendar) and a time (as
 * soon as possible or a specific hour), then hands the result to onDateSubmit. Each card click
 * updates the shared selection fields dateType, timeType and selectedDate, restyles the cards
 * through resetDate and resetTime, and calls checkState to enable or disable the confirm button.
 * Tomorrow is stored as today's date and only shifted by one day on confirm. The two string
 * builders read the same dateType and timeType afterwards to describe the chosen slot.
 */
package com.dradevia.acidlabs.dradevia.livraison.dialog

import android.app.TimePickerDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment

import com.dradevia.acidlabs.dradevia.DateUtils
import com.dradevia.acidlabs.dradevia.OnDoubleResult
import com.dradevia.acidlabs.dradevia.R
import com.dradevia.acidlabs.dradevia.Utils.BottomCustomToast
import com.dradevia.acidlabs.dradevia.Utils.ResourceUtils
import com.thekhaeng.pushdownanim.PushDownAnim
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.dialog_date_time_picker.*

class CustomDateTimePickerDialog : DialogFragment() {

    // Captured once when the fragment is created; it supplies today's date for the today and
    // tomorrow cards and the earliest date the calendar allows.
    private val now = Calendar.getInstance()
    private lateinit var dpd: DatePickerDialog
    // Starts at the current moment; day clicks overwrite only year, month and day, so a previously
    // picked hour and minute are kept.
    internal var selectedDate = Calendar.getInstance()
    // Holds the picked time as "HH:mm", or null when no specific time is chosen; resetTime
    // compares it with the clock.
    internal var selectedTime: String? = null
    // -1 means no hour picked yet; the hour card then opens the picker at the current time.
    internal var selectedHeure = -1
    internal var selectedMinutes = -1
    // 0 is today, 1 is tomorrow, 2 is a date chosen from the calendar.
    private var dateType: Int = 0
    // 0 is as soon as possible, 1 is a specific hour, -1 is set when resetTime discards a time
    // that has already passed.
    internal var timeType: Int = 0
    // Receives the final date and true when a specific hour was chosen.
    var onDateSubmit: OnDoubleResult<Date, Boolean>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_date_time_picker, container, false)
        // A transparent window background lets the layout's own card shapes show.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With cancel and outside touch off, the confirm button's dismiss is the path shown here
        // for closing the dialog.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {

        card_aujourdhui.setOnClickListener {

            dateType = 0
            // Only year, month and day are reset, so any chosen hour stays on selectedDate.
            selectedDate.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))

            // resetTime runs after dateType is set to 0, so a chosen time that is already past for
            // today is cleared here.
            resetDate()
            resetTime()

            tv_aujourdhui.setTextColor(ResourceUtils.getColor(R.color.colorAccent))
            card_aujourdhui.setCardBackgroundColor(ResourceUtils.getColor(R.color.colorPrimary10))
            card_aujourdhui.cardElevation = 0f

            isPlutotPossibleEnabled(true)

            checkState()
        }

        card_demain.setOnClickListener {

            dateType = 1
            // Still today's date; the confirm handler adds the day, so the date shown while
            // choosing is not shifted twice.
            selectedDate.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))

            resetDate()

            tv_demain.setTextColor(ResourceUtils.getColor(R.color.colorAccent))
            card_demain.setCardBackgroundColor(ResourceUtils.getColor(R.color.colorPrimary10))
            card_demain.cardElevation = 0f

            // As soon as possible applies only to today; if timeType is still 0, checkState leaves
            // confirm disabled until an hour is picked.
            isPlutotPossibleEnabled(false)

            checkState()
        }

        card_date.setOnClickListener {

            initDatePicker()

        }

        card_plustot_possible.setOnClickListener {
            timeType = 0
            resetTime()
            checkState()
        }

        card_hour.setOnClickListener {


            // Opens the picker at the current time until the user has chosen one.
            if (selectedHeure == -1)
                selectedHeure = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

            if (selectedMinutes == -1)
                selectedMinutes = Calendar.getInstance().get(Calendar.MINUTE)


            // The final true selects 24-hour mode, matching the "%02d" hour formatting below.
            val timePickerDialog = TimePickerDialog(activity!!, R.style.AlertDialogCustom, TimePickerDialog.OnTimeSetListener { timePicker, hour, minute ->

                selectedHeure = hour
                selectedMinutes = minute

                timeType = 1

                val heure = String.format("%02d", hour)
                val minutes = String.format("%02d", minute)
                selectedTime = "$heure:$minutes"

                // Writes the time onto selectedDate directly, so it survives later day changes.
                selectedDate.set(Calendar.HOUR_OF_DAY, hour)
                selectedDate.set(Calendar.MINUTE, minute)

                tv_time.text = selectedTime
                tv_time.visibility = View.VISIBLE
                layout_pick_time.visibility = View.GONE
                // Called after timeType becomes 1 so the hour card is highlighted, and so a time
                // earlier than now on today is rejected at once.
                resetTime()
                checkState()
            }, selectedHeure, selectedMinutes, true)//Yes 24 hour time

            timePickerDialog.show()


            // Buttons exist only after show(), so styling follows it; each button has its own try
            // block so a failure on one does not skip the others.
            try {

                val button = timePickerDialog.getButton(TimePickerDialog.BUTTON_NEUTRAL)

                button.setTextColor(ResourceUtils.getColor(R.color.colorAccent))

            } catch (ex: Exception) {
                System.out.println(ex.message)
            }

            try {

                val button = timePickerDialog.getButton(TimePickerDialog.BUTTON_NEGATIVE)

                button.setTextColor(ResourceUtils.getColor(R.color.colorAccent))

            } catch (ex: Exception) {
                System.out.println(ex.message)
            }

            try {

                val button = timePickerDialog.getButton(TimePickerDialog.BUTTON_POSITIVE)

                button.setTextColor(ResourceUtils.getColor(R.color.colorAccent))

            } catch (ex: Exception) {
                System.out.println(ex.message)
            }

        }


        PushDownAnim.setPushDownAnimTo(tv_confirmer).setOnClickListener {

            // Turns the stored today's date into tomorrow just before it is sent; for example
            // 14/03 at 18:30 becomes 15/03 at 18:30.
            if (dateType == 1)
                selectedDate.add(Calendar.DAY_OF_MONTH, 1)



            // The boolean tells the receiver whether a specific hour was chosen rather than as
            // soon as possible.
            if (onDateSubmit != null)
                onDateSubmit!!.onPerform(selectedDate.time, timeType == 1)

            dismiss()
        }
    }

    private fun initDatePicker() {


        // This empty listener is replaced by setOnDateSetListener below, which holds the real
        // handling.
        dpd = DatePickerDialog.newInstance(DatePickerDialog.OnDateSetListener { _, _, _, _ ->


        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))

        // Dates before today cannot be picked.
        dpd.minDate = now

        dpd.version = DatePickerDialog.Version.VERSION_1
        dpd.accentColor = ResourceUtils.getColor(R.color.colorAccent)
        dpd.setCancelColor(ResourceUtils.getColor(R.color.colorAccent))
        dpd.setOkColor(ResourceUtils.getColor(R.color.colorAccent))

        // Uses the activity's fragment manager, so the hosting context must be an
        // AppCompatActivity.
        dpd.show((context as AppCompatActivity).fragmentManager, "Datepickerdialog")


        dpd.setOnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            val sdf = SimpleDateFormat("dd/MM/yyyy")



            dateType = 2

            // monthOfYear is zero-based, as Calendar.set expects, so it is passed unchanged.
            selectedDate.set(year, monthOfYear, dayOfMonth)


            try {
                Toast.makeText(context, sdf.format(selectedDate.time), Toast.LENGTH_LONG).show()

            } catch (e: Exception) {

            }

            resetDate()


            tv_date.text = DateUtils.getDateDayMonthShort(selectedDate.time)
            layout_pick_date.visibility = View.GONE
            tv_date.visibility = View.VISIBLE

            tv_date.setTextColor(ResourceUtils.getColor(R.color.colorAccent))
            card_date.cardElevation = 0f
            card_date.setCardBackgroundColor(ResourceUtils.getColor(R.color.colorPrimary10))



            // A calendar date disables as soon as possible, so confirm needs a specific hour as
            // well.
            isPlutotPossibleEnabled(false)
            checkState()
        }
    }

    // Clears the highlight from all three day cards before the caller highlights the chosen one.
    private fun resetDate() {
        card_aujourdhui.setCardBackgroundColor(ResourceUtils.getColor(R.color.white))
        card_date.setCardBackgroundColor(ResourceUtils.getColor(R.color.white))
        card_demain.setCardBackgroundColor(ResourceUtils.getColor(R.color.white))
        card_aujourdhui.cardElevation = 5f
        card_date.cardElevation = 5f
        card_demain.cardElevation = 5f


        tv_aujourdhui.setTextColor(Color.BLACK)
        tv_demain.setTextColor(Color.BLACK)
        tv_date.setTextColor(Color.BLACK)
    }

    // Restyles the time cards from timeType, then drops a chosen time that has already passed
    // today.
    internal fun resetTime() {
        card_plustot_possible.setCardBackgroundColor(ResourceUtils.getColor(R.color.white))
        card_hour.setCardBackgroundColor(ResourceUtils.getColor(R.color.white))

        card_plustot_possible.cardElevation = 5f
        card_hour.cardElevation = 5f

        tv_time.setTextColor(Color.BLACK)
        tv_plustot_possible.setTextColor(Color.BLACK)

        // Keeps the as soon as possible card usable only while today is selected.
        isPlutotPossibleEnabled(dateType == 0)


        when (timeType) {
            0 -> {

                tv_plustot_possible.setTextColor(ResourceUtils.getColor(R.color.colorAccent))
                card_plustot_possible.setCardBackgroundColor(ResourceUtils.getColor(R.color.colorPrimary10))
                card_plustot_possible.cardElevation = 0f
            }
            1 -> {

                tv_time.setTextColor(ResourceUtils.getColor(R.color.colorAccent))
                card_hour.setCardBackgroundColor(ResourceUtils.getColor(R.color.colorPrimary10))
                card_hour.cardElevation = 0f

            }
        }

        // Both values are reduced to hour and minute, so only time of day is compared, whatever
        // the date.
        val dateTimeFormatter = SimpleDateFormat("HH:mm")
        val currentTime = dateTimeFormatter.parse(dateTimeFormatter.format(Date()))


        // A time chosen for today that has already passed is discarded
        if (selectedTime != null)
            if (dateType == 0) {
                // At 15:00 with selectedTime "14:30" the time is discarded; "15:30" is kept.
                if (currentTime.after(dateTimeFormatter.parse(selectedTime!!))) {

                    layout_pick_time.visibility = View.VISIBLE
                    tv_time.visibility = View.GONE

                    card_hour.setCardBackgroundColor(ResourceUtils.getColor(R.color.white))
                    card_hour.cardElevation = 3f



                    // -1 fails both branches of checkState, so confirm stays disabled until
                    // another time is chosen.
                    timeType = -1

                    selectedHeure = -1
                    selectedMinutes = -1
                    selectedTime = null

                    BottomCustomToast(context, "L'heure seléctionnée n'est pas valide", 1).show()

                }
            }
    }

    internal fun checkState() {

        // Today accepts either time mode; tomorrow or a calendar date needs timeType 1. For
        // example dateType 2 with timeType 0 disables confirm.
        if (dateType == 0 && (timeType == 0 || timeType == 1) || dateType > 0 && timeType > 0) {
            // The layout's background for tv_confirmer must be a GradientDrawable or this cast
            // throws.
            val bgShape = tv_confirmer.background as GradientDrawable
            bgShape.setColor(ResourceUtils.getColor(R.color.colorAccent))
            tv_confirmer.setTextColor(ResourceUtils.getColor(R.color.white))
            tv_confirmer.isEnabled = true
        } else {
            val bgShape = tv_confirmer.background as GradientDrawable
            bgShape.setColor(ResourceUtils.getColor(R.color.gray_1))
            tv_confirmer.setTextColor(ResourceUtils.getColor(R.color.gray_2))
            tv_confirmer.isEnabled = false
        }
    }

    // Only changes how the card looks and whether it reacts; timeType is left as it is.
    private fun isPlutotPossibleEnabled(isEnabled: Boolean) {
        card_plustot_possible.isEnabled = isEnabled
        if(isEnabled) {
            card_plustot_possible.setCardBackgroundColor(Color.WHITE)
            tv_plustot_possible.setTextColor(ResourceUtils.getColor(R.color.black_real))
        } else {
            card_plustot_possible.setCardBackgroundColor(ResourceUtils.getColor(R.color.white_disabled2))
            tv_plustot_possible.setTextColor(ResourceUtils.getColor(R.color.gray_2))
        }

    }

    // Builds the delivery label from the current selection; date is only formatted when a specific
    // time or another day applies.
    fun getDeliveryDate(date: Date): String {

        when (dateType) {
            0 -> when (timeType) {
                // As soon as possible shows a window from now: at 14:10 it reads "14:40 - 14:55".
                0 ->
                    return "Livrer dans : " + getHourPlusMinutes(30) + " - " + getHourPlusMinutes(45)

                else ->
                    return "Livrer dans : " + SimpleDateFormat("HH:mm").format(date)
            }
            1 ->
                return "Livrer : Demain, " + SimpleDateFormat("HH:mm").format(date)

            else ->
                return "Livrer le : " + DateUtils.getDateDayShortMonthYear(date) + ", " + SimpleDateFormat("HH:mm").format(date)
        }
    }

    // Same selection rules as getDeliveryDate, with a different prefix and a shorter window.
    fun getOrderTypeDate(date: Date): String {

        when (dateType) {
            0 -> when (timeType) {
                // At 14:10 the window reads "14:20 - 14:30".
                0 ->
                    return "Pour le : " + getHourPlusMinutes(10) + " - " + getHourPlusMinutes(20)

                else ->
                    return "Pour le : " + SimpleDateFormat("HH:mm").format(date)
            }
            1 ->
                return "Pour : Demain, " + SimpleDateFormat("HH:mm").format(date)

            else ->
                return "Pour le : " + DateUtils.getDateDayShortMonthYear(date) + ", " + SimpleDateFormat("HH:mm").format(date)
        }
    }


    // Returns the wall-clock time plus the given minutes as "HH:mm".
    private fun getHourPlusMinutes(plus: Int): String {
        val calendar = Calendar.getInstance()
        // Calendar.add rolls over the hour and day, so 23:50 plus 30 gives "00:20".
        calendar.add(Calendar.MINUTE, plus)

        val sdf = SimpleDateFormat("HH:mm")
        return sdf.format(calendar.time)
    }
}
