/*
 * Empty serializable base extended by the overall and per-queue statistic classes.
 */
package com.cisco.wf.subsystems.routeandqueue.aggregator.live.impl.statistic.entities;

import java.io.Serializable;

public abstract class Statistics implements Serializable {

    private static final long serialVersionUID = 1L;

}
