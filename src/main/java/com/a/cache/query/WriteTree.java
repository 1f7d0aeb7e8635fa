/*
 * Keeps local writes in user and server NodeTrees and pending write ids in a tree keyed by path.
 * addUserWrite stores user data and calls updateVisibility, which copies the resolved user write
 * into serverWrites only when no id is pending at the path or any ancestor. Ids come from one
 * increasing counter; ackWrite and removeWrites clear an id only while it still matches, so an
 * older acknowledgement cannot clear a newer write's id.
 */
package com.a.cache.query;

import com.a.cache.query.ImmutableTree;
import com.client.cache.snapshot.Node;
import com.client.cache.snapshot.NodeFactory;
import com.client.cache.utilities.writes.WriteEntry;
import com.client.cache.utilities.writes.WriteRecord;

import java.util.ArrayList;
import java.util.List;

class WriteTree 
{
    private long nextWriteId = 0;
    private NodeTree userWrites = new NodeTree();
    private NodeTree serverWrites = new NodeTree();
    private NodeTree completeWrites = new NodeTree();
    private ImmutableTree<Long> pendingWriteIds = new ImmutableTree<Long>();

    /**
     * No ids keeps the base; an id at the root means the written node wins whole; otherwise the
     * base is seeded at the root of a fresh tree and each child the id tree visits is resolved and
     * set over it, leaving the base's other children as they were.
     */
    static Node resolveWriteValue(Node baseNode, Node writingNode, ImmutableTree<Long> subtree) 
    {
        if (!subtree.isEmpty()) 
    	{
            if (subtree.getValue() != null) 
            {
                baseNode = writingNode;
            } 
            else 
            {
            	NodeTree merged = new NodeTree();
                Path rootPath = new Path("");
                merged.set(rootPath, baseNode);
                
            	subtree.forEachNode(new ResolveWriteVisitor(baseNode, writingNode, merged));
            	baseNode = merged.get(rootPath);
            }
        }
        return baseNode;
    }
    
    public NodeTree getCompleteWrites()
    {
    	return this.completeWrites;
    }

    public NodeTree getUserWrites() 
    {
    	return this.userWrites;
    }

    public NodeTree getServerWrites() 
    {
    	return this.serverWrites;
    }
    
    //Write Commands
    
    public boolean addUserWrite(Path writePath, Node writingNodes)
    {
    	this.userWrites.set(writePath, writingNodes);
    	return this.updateVisibility(writePath);
    }
    
    List<WriteEntry> addWriteEntries(List<WriteRecord> records)
   	{
	    List<WriteEntry> writeEntries = new ArrayList<WriteEntry>(records.size());
	
	    for (WriteRecord writeRecord: records) 
	    {
	        Path writePath = writeRecord.getPath();
	        Node data = writeRecord.getNode();
	        // Each record gets its own id, in list order.
	        long writeId = this.nextWriteId();
	        this.pendingWriteIds.getChild(writePath).setValue(writeId);
	        this.serverWrites.set(writePath, data);
	        writeEntries.add(new WriteEntry(writePath, writeId));
	    }
	    
	    return writeEntries;
    }
    
    long allocateWriteIds(List<Path> paths)
    {
    	// One id covers every path, so each is acknowledged with that same value.
    	long waitForWriteId = this.nextWriteId();
    	for (int i = 0; i < paths.size(); i++) 
    	{
            this.pendingWriteIds.getChild(paths.get(i)).setValue(waitForWriteId);
        }
    	return waitForWriteId;
    }

    boolean ackWrite(long writeId, Path path)
    {
    	boolean removedUserWrite = false;
    	ImmutableTree<Long> writeTree = this.pendingWriteIds.getChild(path);
    	Long current = writeTree.getValue();
    	// If a later write replaced the id, this acknowledgement returns false and leaves it.
    	if (current != null && current.equals(writeId)) 
    	{
            removedUserWrite = true;
            writeTree.setValue(null);
        } 
    	return removedUserWrite;
    }
    
    void removeWrites(List<WriteEntry> writesToRemove)
    {
    	for (int i = 0; i < writesToRemove.size(); i++) 
    	{
    		 WriteEntry candidate = writesToRemove.get(i);
             ImmutableTree<Long> currentWriteId = this.pendingWriteIds.getChild(candidate.getPath());
             Long currentId = currentWriteId.getValue();
             assert currentId != null;

             if (currentId.equals(candidate.getWriteId())) 
             {
                 // Clear out the pending write id
                 currentWriteId.setValue(null);
             }
    	}
    }
    
    private long nextWriteId()
    {
    	return nextWriteId++;
    }
    
    boolean updateVisibility(Path path)
    {
    	boolean changed = false;
    	Node userWriteNode = userWrites.get(path);
    	Node serverWriteNode = serverWrites.get(path);
    	ImmutableTree<Long> pathWriteIds = pendingWriteIds.getChild(path);
    	ImmutableTree<Long> pendingTree = pathWriteIds;
    	
    	// A pending write id on this path or any parent blocks the update
    	boolean blocked = false;
    	// Climbs from the path's id node through its parents, stopping at the first that holds an
    	// id.
    	while (pendingTree != null) 
    	{
            if (pendingTree.getValue() != null) 
            {
                blocked = true;
                break;
            }

            pendingTree = pendingTree.getParent();
        }
    	
    	if (!blocked) 
    	{
            Node newNode = resolveWriteValue(userWriteNode, serverWriteNode, pathWriteIds);
            // Reference comparison: only a node object other than the current server write counts
            // as a change.
            if (newNode != serverWriteNode) 
            {
                changed = true;
                serverWrites.set(path, newNode);
            }
        }
    	
    	return changed;
    }
    
    boolean setWriteSubtree(Path path, List<Path> children) 
    {
    	// Saves the listed children's user writes, blanks the path with an empty node, then
    	// restores them, so under /a with child /a/x, /a/x survives and /a/y is dropped.
    	List<Node> subtreeList = new ArrayList<Node>();
        for (int i = 0; i < children.size(); i++) 
        {
        	Node subTree = userWrites.get(children.get(i));
            subtreeList.add(subTree);
        }
        userWrites.set(path, NodeFactory.emptyNode());
        for (int i = 0; i < children.size(); i++) 
        {
            userWrites.set(children.get(i), subtreeList.get(i));
        }
        return updateVisibility(path);
    }
}
