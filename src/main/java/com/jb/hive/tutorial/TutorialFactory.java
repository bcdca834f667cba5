package com.jb.hive.tutorial;

/**
 * Gives the tutorial for the id of the menus: 0 base game, 1 ladybug, 2 mosquito, 3 pillbug, 4 edge
 * cases.
 */
public final class TutorialFactory {
	private TutorialFactory() {
		// Should not be instantiated
	}

	/**
	 * The tutorials are singletons, so the one returned is set back to its first step.
	 */
	public static TutorialData getTutorialData(int tutorialId) {
		final TutorialData tutorialData;
		switch (tutorialId) {
		case 0:
			tutorialData = BaseGameTutorialData.getInstance();
			break;
		case 1:
			tutorialData = LadybugTutorialData.getInstance();
			break;
		case 2:
			tutorialData = MosquitoTutorialData.getInstance();
			break;
		case 3:
			tutorialData = PillbugTutorialData.getInstance();
			break;
		case 4:
			tutorialData = EdgeCaseTutorialData.getInstance();
			break;
		default:
			throw new IllegalArgumentException("Unknown tutorial id: " + tutorialId);
		}
		tutorialData.incrementCurrentStepBy(-tutorialData.getCurrentStep());
		return tutorialData;
	}
}
