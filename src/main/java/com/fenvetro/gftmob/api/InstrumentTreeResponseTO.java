/*
 * Pairs an instrument tree request with the node it resolved to and a list of sub-nodes, as an
 * update response that can be diffed, patched, cloned and serialized. Every field starts at a
 * shared EMPTY instance and every setter rejects null, so the getters never return null. The held
 * request is exposed through getChangeRequest and can be swapped for its change() result via
 * changeRequest. setReadOnly freezes node and subNodes together with the response. Serialization
 * requires protocol version 34 or higher and writes node, then request, then sub-nodes.
 */
package com.fenvetro.gftmob.api;

import com.fenvetro.mobtr.api.ChangeRequest;
import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.CustomSerializable;
import com.fenvetro.mobtr.api.DiffableObject;
import com.fenvetro.mobtr.api.ListTO;
import com.fenvetro.mobtr.api.UpdateResponse;
import com.fenvetro.mobtr.api.Util;

import java.io.IOException;
import java.io.InvalidObjectException;

public class InstrumentTreeResponseTO extends UpdateResponse implements CustomSerializable {
    public static final InstrumentTreeResponseTO EMPTY = new InstrumentTreeResponseTO();
    static { EMPTY.setReadOnly(); }

    public ChangeRequest getChangeRequest() {
        return request;
    }

    /**
     * Stores the result of request.change() back into the field before returning it, so edits made
     * through the returned object are the ones this response carries; a frozen response fails the
     * read-only check first.
     */
    public ChangeRequest changeRequest() {
        checkReadOnly();
        request = (InstrumentTreeRequestTO) request.change();
        return request;
    }

    private InstrumentTreeRequestTO request = InstrumentTreeRequestTO.EMPTY;
    private InstrumentTreeNodeTO node = InstrumentTreeNodeTO.EMPTY;
    /**
     * List of child entries; stays the shared ListTO.EMPTY until setSubNodes supplies a list.
     */
    private ListTO subNodes = ListTO.EMPTY;

    public InstrumentTreeResponseTO() {
    }

    public InstrumentTreeRequestTO getRequest() {
        return request;
    }

    public void setRequest(InstrumentTreeRequestTO request) {
        checkReadOnly();
        if (request == null) throw new NullPointerException();
        this.request = request;
    }

    public InstrumentTreeNodeTO getNode() {
        return node;
    }

    public void setNode(InstrumentTreeNodeTO node) {
        checkReadOnly();
        if(node == null) throw new NullPointerException();
        this.node = node;
    }

    public ListTO getSubNodes() {
        return subNodes;
    }

    public void setSubNodes(ListTO subNodes) {
        checkReadOnly();
        if(subNodes == null) throw new NullPointerException();
        this.subNodes = subNodes;
    }

    public DiffableObject getEmptyInstance() {
        return EMPTY;
    }

    public boolean setReadOnly() {
        // Cascades only when the base call reports a state change, so freezing an already frozen
        // response does not walk the nested objects again.
        boolean changed = super.setReadOnly();
        if(changed) {
            node.setReadOnly();
            subNodes.setReadOnly();
        }
        return changed;
    }

    protected void diffImpl(DiffableObject arg) {
        InstrumentTreeResponseTO a = (InstrumentTreeResponseTO)arg;
        // The request is diffed through its own diff method, while node and sub-nodes go through
        // Util.diff and are reassigned from its result.
        request = (InstrumentTreeRequestTO)request.diff(a.request);
        node = (InstrumentTreeNodeTO)Util.diff(node, a.node);
        subNodes = (ListTO)Util.diff(subNodes, a.subNodes);
    }

    protected void patchImpl(DiffableObject arg) {
        InstrumentTreeResponseTO a = (InstrumentTreeResponseTO)arg;
        // The request is patched in place and its reference kept; node and sub-nodes are
        // reassigned from Util.patch.
        request.patch(a.request);
        node = (InstrumentTreeNodeTO)Util.patch(node, a.node);
        subNodes = (ListTO)Util.patch(subNodes, a.subNodes);
    }




    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(obj == null || getClass() != obj.getClass())
            return false;
        InstrumentTreeResponseTO other = (InstrumentTreeResponseTO)obj;
        if(!node.equals(other.node))
            return false;
        if(!request.equals(other.request))
            return false;
        if(!subNodes.equals(other.subNodes))
            return false;
        return true;
    }

    public int hashCode() {
        // 31-based combination in request, node, sub-nodes order; it covers the same three fields
        // as equals, so equal objects get equal hashes.
        int result = request.hashCode();
        result = 31 * result + node.hashCode();
        result = 31 * result + subNodes.hashCode();
        return result;
    }

    public String toString() {
        return "InstrumentTreeResponseTO{request=" + request + ", node=" + node + ", subNodes=" + subNodes + "}";
    }

    protected Object cloneInternal() {
        InstrumentTreeResponseTO result = new InstrumentTreeResponseTO();
        copySelf(result);
        return result;
    }

    protected void copySelf(InstrumentTreeResponseTO result) {
        super.copySelf(result);
        // Copies references only, so the clone shares its request, node and list objects with the
        // source.
        result.request = request;
        result.node = node;
        result.subNodes = subNodes;
    }








    public void readSelf(CustomInputStream in) throws IOException {
        int p = in.getProtocolVersion();
        // Reads node, request, sub-nodes in exactly the order writeSelf writes them; reordering
        // either side would misalign the stream.
        if (p >= 34) {
            super.readSelf(in);
            node = (InstrumentTreeNodeTO)in.readCustomSerializable();
            request = (InstrumentTreeRequestTO)in.readCustomSerializable();
            subNodes = (ListTO)in.readCustomSerializable();
        } else {
            // protocol version is too old
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + p);
        }
    }

    public void writeSelf(CustomOutputStream out) throws IOException {
        int p = out.getProtocolVersion();
        if (p >= 34) {
            super.writeSelf(out);
            out.writeCustomSerializable(node);
            out.writeCustomSerializable(request);
            out.writeCustomSerializable(subNodes);
        } else {
            // protocol version is too old
            throw new InvalidObjectException("Unable to serialize/deserialize this class for protocol version " + p);
        }
    }



}
