package com.g6677.spread.data;

/**
 * An app of the backfill list: the same fields as a normal alert, so the same alert views show it.
 */
public class BackfillAlertDO extends NormalAlertDO {
}
