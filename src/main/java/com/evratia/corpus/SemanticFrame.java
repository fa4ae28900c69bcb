package com.evratia.corpus;

import java.util.Iterator;
import java.util.Map;

public final class SemanticFrame extends FrameType {
  private String frameId, semanticType, createdBy, createdDate, definition;
  
  public SemanticFrame(String frameId, String name, String semType, String cBy, String cDate) {
    super(name);
    this.frameId = frameId;
    this.semanticType = semType;
    this.createdBy = cBy;
    this.createdDate = cDate;
    this.definition = "";
  }
  
  public final void setDefinition(String definition) {
    this.definition = definition;
  }
  
  /**
   * Overridden so the copy stays a SemanticFrame and keeps id, semantic type, creator, date and
   * definition. Elements and mappings are handled as in FrameType.copy.
   */
  public final FrameType copy(Map mappings) {
    SemanticFrame copy = new SemanticFrame(frameId, getName(), semanticType,
        createdBy, createdDate);
    copy.setDescription(getDescription());
    copy.setDefinition(definition);
    for (Iterator i = this.iterator(); i.hasNext();)
      copy.addElement(((FrameElement) i.next()).copy(mappings));
    mappings.put(this, copy);
    return copy;
  }
  

}
