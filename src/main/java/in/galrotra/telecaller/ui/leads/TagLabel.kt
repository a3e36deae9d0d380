/*
 * Shows a lead tag's name as plain text; it can only be called within a Row's scope.
 */
package `in`.galrotra.telecaller.ui.leads

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import `in`.galrotra.telecaller.data.LeadTag

@Composable
internal fun RowScope.TagLabel(tag: LeadTag) { Text(tag.name) }
