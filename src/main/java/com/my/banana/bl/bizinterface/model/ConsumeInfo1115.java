/*
 * Wraps a list of ConsumeInfo records under the field name textlength.
 */
package com.my.banana.bl.bizinterface.model;

import java.util.List;

public class ConsumeInfo1115 {

    public List<ConsumeInfo> textlength;
}
