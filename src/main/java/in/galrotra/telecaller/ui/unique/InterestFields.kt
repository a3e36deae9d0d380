package `in`.galrotra.telecaller.ui.unique

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import `in`.galrotra.telecaller.data.InterestPick
import `in`.galrotra.telecaller.data.LeadOptions

/**
 * The interest step, driven by the company's options. Dealer layout
 * cascades Brand → Model → optional Variant/Colour; course layout uses an optional select;
 * no usable options falls back to free text.
 * The caller owns the [InterestPick] state; this only renders and reports changes.
 */
@Composable
fun InterestFields(
    options: LeadOptions?,
    pick: InterestPick,
    onPick: (InterestPick) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier.fillMaxWidth()) {
        when {
            // Free text is used when there is nothing to choose from: no options, a non-dealer
            // without courses, or a dealer with an empty catalog. Even in the dealer case the text
            // goes into pick.course.
            options == null || (!options.dealer && options.courses.isEmpty()) ||
                (options.dealer && options.catalog.isEmpty()) -> {
                OutlinedTextField(
                    value = pick.course,
                    onValueChange = { onPick(pick.copy(course = it)) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Course (optional)") },
                    singleLine = true,
                )
            }

            options.dealer -> {
                // Null until both brand and model resolve, which keeps the Variant and Colour
                // pickers hidden.
                val model = options.model(pick.brand, pick.model)
                PickerField("Brand", pick.brand, options.catalog.map { it.name }) {
                    onPick(pick.withBrand(it))
                }
                // The model list depends on the brand, so it stays hidden until a brand is chosen.
                if (pick.brand.isNotEmpty()) {
                    PickerField("Model", pick.model, options.models(pick.brand).map { it.name }) {
                        onPick(pick.withModel(it))
                    }
                }
                if (model != null && model.variants.isNotEmpty()) {
                    PickerField("Variant (optional)", pick.variant, model.variants) {
                        onPick(pick.copy(variant = it))
                    }
                }
                if (model != null && model.colours.isNotEmpty()) {
                    PickerField("Colour (optional)", pick.colour, model.colours) {
                        onPick(pick.copy(colour = it))
                    }
                }
            }

            else -> {
                // Reached only for a non-dealer with at least one course.
                PickerField("Course (optional)", pick.course, options.courses) {
                    onPick(pick.copy(course = it))
                }
            }
        }
    }
}

/**
 * The purchase-timeline field: a closed dropdown of the dealer's timeline choices.
 * Without dealer timelines it degrades to free text.
 */
@Composable
fun TimelineField(
    options: LeadOptions?,
    value: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    if (options == null || !options.dealer || options.timelines.isEmpty()) {
        OutlinedTextField(
            value = value,
            onValueChange = onChange,
            modifier = modifier.fillMaxWidth(),
            label = { Text("When do they want it? (optional)") },
            singleLine = true,
        )
        return
    }
    // the stored value is the timeline's value; show its label
    val label = options.timelines.firstOrNull { it.value == value }?.label ?: ""
    // Choices are the timeline labels, so the reverse lookup below always finds a match. If two
    // timelines share a label, it reports the first one's value.
    PickerField(
        label = "When do they want it? (optional)",
        value = label,
        choices = options.timelines.map { it.label },
        modifier = modifier,
    ) { choice -> onChange(options.timelines.first { it.label == choice }.value) }
}

/**
 * A dropdown — a button opening a menu of the given choices.
 */
@Composable
private fun PickerField(
    label: String,
    value: String,
    choices: List<String>,
    modifier: Modifier = Modifier,
    onChoose: (String) -> Unit,
) {
    // Each picker keeps its own open state. It closes on dismiss or after a choice.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier.fillMaxWidth().padding(top = 8.dp)) {
        OutlinedButton(onClick = { expanded = true }, modifier = Modifier.fillMaxWidth()) {
            // an unset value shows as the bare label — no dangling ": " placeholder
            Text(if (value.isEmpty()) label else "$label: $value", maxLines = 1)
        }
        DropdownMenu(expanded, onDismissRequest = { expanded = false }) {
            // With no choices, the menu opens empty.
            choices.forEach { choice ->
                DropdownMenuItem(
                    text = { Text(choice) },
                    onClick = { onChoose(choice); expanded = false },
                )
            }
        }
    }
}
