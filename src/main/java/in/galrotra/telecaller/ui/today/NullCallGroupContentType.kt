/*
 * A content type selector that gives every call group a null type.
 */
package `in`.galrotra.telecaller.ui.today

import `in`.galrotra.telecaller.data.CallGroup

class NullCallGroupContentType() : Function1<CallGroup, Any?> {
    override fun invoke(item: CallGroup): Any? {
        return null
    }
}
