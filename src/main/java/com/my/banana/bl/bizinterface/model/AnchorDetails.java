package com.my.banana.bl.bizinterface.model;

import java.util.List;

/**
 * Reply of 1084 (real-person dubbing): anchors[{anchor, sample[]}] for {} and samples[{sample}]
 * for {"type":"1"}.
 */
public class AnchorDetails {
	public String status;
	public String descinfo;
	public List<AnchorsBean> anchors;
	public List<RealSampleInfo> samples;

	public List<AnchorsBean> getAnchors() {
		return anchors;
	}

	public void setAnchors(List<AnchorsBean> anchors) {
		this.anchors = anchors;
	}

	public List<RealSampleInfo> getSamples() {
		return samples;
	}

	public void setSamples(List<RealSampleInfo> samples) {
		this.samples = samples;
	}

	/** One actor: the same {anchor, sample[]} form as AnchorDetail, whose AnchorBean and SampleBean it uses. */
	public static class AnchorsBean extends AnchorDetail {
	}
}
