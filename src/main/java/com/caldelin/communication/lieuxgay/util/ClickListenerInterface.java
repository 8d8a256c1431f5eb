/*
 * Callback that passes a clicked FAQ entry plus one boolean flag.
 */
package com.caldelin.communication.lieuxgay.util;

import com.caldelin.communication.lieuxgay.model.FAQ;

public interface ClickListenerInterface
{
	void onMyClickListener(FAQ faq, boolean isJaime);
}
