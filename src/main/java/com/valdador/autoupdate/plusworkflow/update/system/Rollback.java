package com.valdador.autoupdate.plusworkflow.update.system;

/**
 * A rollback of applied patches; no component here rolls back.
 */
public class Rollback {
}
