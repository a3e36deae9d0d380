/*
 * Opens a date picker that starts on today and stores the chosen date in pendingDemoDate as a
 * yyyy-MM-dd string. The listener runs only when a date is set, so dismissing the dialog leaves
 * pendingDemoDate unchanged.
 */
package `in`.galrotra.telecaller.ui.leads

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.runtime.MutableState
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class PickDemoDateAction(private val context: Context, private val pendingDemoDate: MutableState<String?>) : () -> Unit {
    override fun invoke() {
                                val now = Calendar.getInstance()
                                val dlg = DatePickerDialog(
                                    context,
                                    { _, y, m, d ->
                                        val cal = Calendar.getInstance()
                                        // The month m is zero-based as in Calendar, so picking the
                                        // fifth of March gives m = 2 and formats as -03-05. The
                                        // time of day stays at now, which the date-only format
                                        // ignores.
                                        cal.set(y, m, d)
                                        // With Locale.US, the digits are ASCII whatever the device
                                        // locale is.
                                        pendingDemoDate.value = SimpleDateFormat(
                                            "yyyy-MM-dd", Locale.US
                                        ).format(cal.time)
                                    },
                                    now.get(Calendar.YEAR),
                                    now.get(Calendar.MONTH),
                                    now.get(Calendar.DAY_OF_MONTH),
                                )
                                // No dates before today can be picked.
                                dlg.datePicker.minDate = System.currentTimeMillis()
                                dlg.show()
                            }
}
