package com.norvilia.withme.module.telchat.model;

import com.norvilia.withme.model.GsonBean;

/**
 * One report reason (data.voiceReportDetails), read by ResponseParser.parseReportTypes.
 */
public class ReportType extends GsonBean {
}
