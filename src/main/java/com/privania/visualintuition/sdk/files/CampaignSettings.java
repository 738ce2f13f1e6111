/*
 * Holds the settings of one campaign: its name, its licence, the path of its data-set XML file,
 * its trackable targets, and the toolbar title and colour. The constructor replaces a null toolbar
 * title with an empty string and a null colour with a fixed default string, so both toolbar
 * getters return non-null values. getTarget looks up a target by exact name in the stored list.
 */
package com.privania.visualintuition.sdk.files;

import java.util.List;

public class CampaignSettings {

    private String name;
    private String licence;
    private String dataSetXmlPath;
    /**
     * Keeps the caller's list reference as given, with no copy, so later changes to that list show
     * through getTargets and getTarget.
     */
    private List<TrackableTarget> targets;
    private String toolbarTitle;
    private String toolbarHexColor;

    public CampaignSettings(String name, String licence, String dataSetXmlPath, List<TrackableTarget> targets,
                            String toolbarTitle, String toolbarHexColor) {
        this.name = name;
        this.licence = licence;
        this.dataSetXmlPath = dataSetXmlPath;
        this.targets = targets;
        setupToolbarTitle(toolbarTitle);
        // Both helpers write only the toolbar fields, so running them after the plain assignments
        // changes nothing else.
        setupToolbarTextColor(toolbarHexColor);
    }

    private void setupToolbarTextColor(String toolbarHexColor) {
        if (toolbarHexColor == null) {
            this.toolbarHexColor = "#33B5E5";
        } else {
            this.toolbarHexColor = toolbarHexColor;
        }
    }

    private void setupToolbarTitle(String toolbarTitle) {
        if (toolbarTitle == null) {
            this.toolbarTitle = "";
        } else {
            this.toolbarTitle = toolbarTitle;
        }
    }

    public String getName() {
        return name;
    }

    public String getLicence() {
        return licence;
    }

    public String getDataSetXmlPath() {
        return dataSetXmlPath;
    }

    public List<TrackableTarget> getTargets() {
        return targets;
    }

    public String getToolbarTitle() {
        return toolbarTitle;
    }

    public String getToolbarHexColor() {
        return toolbarHexColor;
    }

    /**
     * A null name returns null without scanning the list. Otherwise the first target whose name
     * equals it is returned, so with duplicate names the later ones are never found, and no match
     * gives null.
     */
    public TrackableTarget getTarget(String name) {
        if (name != null) {
            return searchTrackableTarget(name);
        }

        return null;
    }

    private TrackableTarget searchTrackableTarget(String name) {
        for (TrackableTarget target : targets) {
            if (target.getName().equals(name)) {
                return target;
            }
        }

        return null;
    }
}
