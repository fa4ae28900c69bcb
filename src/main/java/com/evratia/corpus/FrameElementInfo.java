package com.evratia.corpus;

import java.util.Map;

/**
 * An element of a frame from a FrameNet-style frame database, with the database's data about it.
 */
public final class FrameElementInfo extends FrameElement {
  private String elementId, abbrev, createdBy, createdDate, semanticRoleRank;
  private String fgColorS, bgColorS, fgColorP, bgColorP, definition;

  public FrameElementInfo(String elementId, String name, String abbrev, String cBy, String cDate,
      boolean core, String semanticRoleRank, String fgColorS, String bgColorS, String fgColorP,
      String bgColorP) {
    super(name, !core);
    this.elementId = elementId;
    this.abbrev = abbrev;
    this.createdBy = cBy;
    this.createdDate = cDate;
    this.semanticRoleRank = semanticRoleRank;
    this.fgColorS = fgColorS;
    this.bgColorS = bgColorS;
    this.fgColorP = fgColorP;
    this.bgColorP = bgColorP;
    this.definition = "";
  }

  public final void setDefinition(String definition) {
    this.definition = definition;
  }

  /**
   * Overridden so the copy stays a FrameElementInfo with all its data, as SemanticFrame.copy does.
   */
  public final FrameElement copy(Map mappings) {
    FrameElementInfo copy = new FrameElementInfo(elementId, getName(), abbrev, createdBy,
        createdDate, !isOptional(), semanticRoleRank, fgColorS, bgColorS, fgColorP, bgColorP);
    copy.setDefinition(definition);
    mappings.put(this, copy);
    return copy;
  }
}
