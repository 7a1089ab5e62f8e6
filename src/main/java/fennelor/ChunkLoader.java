/*
 * Reads a tree of chunks from a file. The root is read as resultType at the given offset, and its
 * children are walked recursively when the root reports itself finished or cacheable. Each child
 * header is read as baseType and then re-read as the class registered under its type name.
 * Accepted chunks go to the loaded list, or only to the visitor when one is given, and later
 * lookups and isComplete query that list. Read and instantiation errors go to the error handler if
 * one is set, and are dropped otherwise.
 */
package fennelor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

public class ChunkLoader<F extends BoxElement & ChunkReadable & Enableable, R extends F> {
	
	private final Class<R> resultType;
	private final Class<F> baseType;
	
	private final LinkedList<F> loaded;
	private final HashMap<String, Class<? extends F>> classesByName;
	
	private ErrorHandler errorHandler;
	private ResultSink<R> listener;
	
	public ChunkLoader(Class<F> baseType, Class<R> resultType){
		this.baseType = baseType;
		this.resultType = resultType;
		this.loaded = new LinkedList<>();
		this.classesByName = new HashMap<>(0);
	}
	
	/**
	 * Only classes that carry TagLabel are registered. A later class with the same label replaces
	 * the earlier one, and the returned options then have lazy set and hold the replaced class as
	 * box type. Unlabelled classes yield (false, false, null).
	 */
	public <C extends F> ParseOptions register(Class<C> chunk){
		TagLabel name = chunk.getAnnotation(TagLabel.class);
		ParseOptions result = new ParseOptions(false, false, null);
		
		if (name != null){
			Class<? extends F> replaced = this.classesByName.put(name.text(), chunk);			
			result.setParsed(true);
			result.setLazy(replaced != null);
			result.setBoxType(replaced);
		}
		
		return result;
	}
	
	public Class<? extends F> findClass(String typeName){		
		return this.classesByName.get(typeName);
	}
	
	/**
	 * Scans the loaded list in load order and returns the first chunk whose class label equals
	 * name. Every loaded chunk has a label, because addChunk rejects unlabelled ones.
	 */
	public F findChunk(String name){
		for (F chunk : this.loaded){
			if (this.nameOf(chunk.getClass()).equals(name))
				return chunk;
		}
		
		return null;
	}
	
	/**
	 * Matches by label, not by class, so any loaded chunk whose class shares the label of type is
	 * returned.
	 */
	public <C extends F> C findChunkOfType(Class<C> type){
		return (C) this.findChunk(this.nameOf(type));
	}
	
	public void load(File file) throws IOException, ChunkLoadException {
		this.load(file, null);
	}
	
	public void load(File file, ErrorHandler handler) throws IOException, ChunkLoadException {
		this.load(file, 0, handler, null);
	}
	
	public void load(File file, long offset, ErrorHandler handler, ValueVisitor<F> visitor) throws IOException, ChunkLoadException {
		this.loaded.clear();

		ChunkStream mainStream = new ChunkStream(file);
		mainStream.seek(offset);
		
		this.errorHandler = handler;
				
		// Read root chunk:
		R root = createChunk(mainStream);
		
		// createChunk returns null on any read or instantiation error, so both kinds of failure
		// end the load here with the stream closed.
		if (root == null || !root.isEnabled()){
			mainStream.close();
			throw new ChunkLoadException(this.baseType, "Requested chunk was null or not valid.");
		}
		
		this.addChunk(root, visitor);
		if (this.listener != null)
			this.listener.accept(root);

		// Children are read only when the root is Finishable or Cacheable and says so.
		if (this.isFinished(root) || this.isCacheable(root))
			this.readChunks(root, mainStream, visitor);
		
		// close the stream.
		mainStream.close();
	}
	
	@SuppressWarnings({ "unchecked"})
	private R createChunk(ChunkStream stream){
		try {
			R result = this.resultType.newInstance();
			result.read(stream);
			
			return result;
		} 
		catch (OutOfChunkRangeException | InstantiationException | IllegalAccessException e) {
			if (this.errorHandler != null)
				this.errorHandler.handle(e);
		}
		
		return null;
	}
	
	private void readChunks(F parent, ChunkStream stream, ValueVisitor<F> visitor){
		// A finished parent resumes reading at its total byte count. Otherwise reading starts
		// right after the parent's own data, at start plus size.
		if (this.isFinished(parent))
			stream.seek(parent.getTotalBytes());
		else
			stream.seek(parent.getStart() + parent.getSize());
		
		// Stops at the end of the stream or when the thread is interrupted. A failed child is
		// reported and the loop moves on to the next header.
		while(stream.hasMore() && !Thread.currentThread().isInterrupted()){			
			try {
				// Read header info:
				F childHeader = this.baseType.newInstance();
				childHeader.read(stream);
				
				// Create child and add it to list:
				F child = this.readChild(childHeader, stream);
				this.addChunk(child, visitor);
								
				if (this.isFinished(child) || this.isCacheable(child)){
					ChunkStream childStream = this.subStream(child, stream);
					this.readChunks(child, childStream, visitor);
				}
			} 
			catch (OutOfChunkRangeException | InstantiationException | IllegalAccessException e) {
				if (this.errorHandler != null)
					this.errorHandler.handle(e);			}
		}
	}
	
	private F readChild(F child, ChunkStream stream){
		F result = null;
		String type = child.getTypeName();
		
		try {
			if (type != null && !type.isEmpty()){
				Class<? extends F> classType = this.findClass(type);		
				
				if (classType != null){
					result = classType.newInstance();
					ChunkStream substream = this.subStream(child, stream);	
					result.read(substream);
				}
			}
		} 
		catch (OutOfChunkRangeException | InstantiationException | IllegalAccessException e) {
			if (this.errorHandler != null)
				this.errorHandler.handle(e);
		}
		finally {
			// Ensure that we have a correct stream position after reading: skip the amount of bytes that are not read
			long correctedSize = (child.getSize() % 2 == 0) ? child.getSize() : child.getSize() + 1;
			// Sizes are padded to an even count, so a 7-byte child moves the position to
			// getStart() + 8 whether or not the read succeeded.
			stream.seek(child.getStart() + correctedSize);
		}
		
		return result;
	}
	
	private void addChunk(F chunk, ValueVisitor<F> visitor){
		// A null result from readChild or an unlabelled class is skipped. A chunk whose label is
		// already loaded is dropped unless its class is annotated Enabled with value true. With a
		// visitor nothing reaches the loaded list, so this duplicate check never matches.
		if (chunk != null && this.nameOf(chunk.getClass()) != null && (this.findChunk(this.nameOf(chunk.getClass())) == null || this.isMarkedEnabled(chunk.getClass()))){
			if (visitor == null)
				this.loaded.addLast(chunk);
			else
				visitor.visit(chunk);
		}
	}
	
	private ChunkStream subStream(F chunk, ChunkStream stream) throws OutOfChunkRangeException{
		stream.seek(chunk.getStart());
		return new ChunkStream(stream, chunk.getSize());
	}
	
	private String nameOf(Class<?> type){
		TagLabel name = type.getAnnotation(TagLabel.class);
		
		if (name != null)
			return name.text();
		
		return null;
	}
	
	private boolean isMarkedEnabled(Class<?> type){
		Enabled enabled = type.getAnnotation(Enabled.class);
		
		if (enabled != null)
			return enabled.value();
		
		return false;
	}
	
	private boolean isFinished(F value){
		if (value != null && (Finishable.class.isInstance(value)))
			return ((Finishable)value).isFinished();
		
		return false;
	}
	
	private boolean isCacheable(F value){
		if (value != null && Cacheable.class.isInstance(value))
			return ((Cacheable)value).isCacheable();
		
		return false;
	}	
	
	private boolean hasRequiredParent(Class<?> element){
		BoxInfo info = element.getAnnotation(BoxInfo.class);
		
		return info != null && info.enabled() && !info.label().isEmpty() && this.findChunk(info.label()) != null;
	}
	
	private boolean hasUnmetDependency(Class<?> element){
		String[] dependencies = element.getAnnotation(BoxInfo.class).names();
		
		for(String dependency : dependencies){
			F chunk = this.findChunk(dependency);			
			if (chunk == null || !chunk.isEnabled())
				return true;
		}
				
		return false;
	}
	
	/**
	 * Returns false when some registered class meets all three conditions. Its BoxInfo is enabled
	 * and its label names a loaded chunk. No enabled chunk with that class's label is loaded.
	 * Every entry in its names list is loaded and enabled. hasRequiredParent runs first and
	 * guarantees that the annotation hasUnmetDependency reads is present.
	 */
	public boolean isComplete(){
		for(Class<? extends F> box : this.classesByName.values()){
			if (this.hasRequiredParent(box)){
				F existingBox = this.findChunkOfType(box);				
				if (existingBox == null || !existingBox.isEnabled()){
					if (!this.hasUnmetDependency(box))
						return false;
				}
			}
		}
		
		return true;
	}
}
