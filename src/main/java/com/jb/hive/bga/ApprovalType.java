/*
 * Lists the approval states of an online table and turns each into a label from resources, with an
 * empty label for NONE. Three states wait on the user and PENDING_OPPONENT waits on the other
 * player; isApprovalPending counts all four.
 */
package com.jb.hive.bga;

import android.content.res.Resources;

import com.jb.hiveandroid.R;

public enum ApprovalType {
	
	NONE { @Override
	public String toString(Resources resources) {
		return "";
	}}, 
	JOINING_PLAYER { @Override
	public String toString(Resources resources) {
		return resources.getString(R.string.pending_your_approval);
	}},
	READINESS_CONFIRMATION { @Override
	public String toString(Resources resources) {
		return resources.getString(R.string.pending_your_approval);
	}},
	PENDING_OPPONENT { @Override
	public String toString(Resources resources) {
		return resources.getString(R.string.waiting_for_opponent_to_confirm);
	}},
	PENDING_MY_APPROVAL { @Override
	public String toString(Resources resources) {
		return resources.getString(R.string.pending_your_approval);
	}};
	
	/**
	 * Null or NONE gives false from both helpers, because equals on a constant returns false for
	 * null.
	 */
	public static boolean isApprovalPending(ApprovalType approvalType) {
		return isApprovalPendingOnUserSide(approvalType) || PENDING_OPPONENT.equals(approvalType);
	}
	
	public static boolean isApprovalPendingOnUserSide(ApprovalType approvalType) {
		return JOINING_PLAYER.equals(approvalType) || READINESS_CONFIRMATION.equals(approvalType) ||  PENDING_MY_APPROVAL.equals(approvalType);
	}

	public abstract String toString(Resources resources);
}
