/*
 * Gson-exposed data for an onboarding slide: a title, the platforms it applies to, and steps with
 * text, video and poster URLs.
 */
package com.pritato.sensorizer.server;

import com.google.gson.annotations.Expose;

public class OnboardingSlide {

	@Expose
	public String title;

	@Expose
	public String[] platforms;

	@Expose
	public OnboardingSlideStep[] steps;
	
	public static class OnboardingSlideStep {

		@Expose
		public String title;

		@Expose
		public String description;

		@Expose
		public String videoUrl;

		@Expose
		public String videoUrlWebM;

		@Expose
        public String posterUrl;

    }
}
