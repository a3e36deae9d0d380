/*
 * Wraps a lead tag so that invoking it inside a Row shows the tag's name as text.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import `in`.galrotra.telecaller.data.LeadTag

private class OutlinedTagLabel(private val tag: LeadTag) { @Composable operator fun RowScope.invoke() { Text(tag.name) } }
