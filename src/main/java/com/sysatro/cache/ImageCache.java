/*
 * Two-level image cache keyed by the md5 of a caller's id. Memory holds lists of BitmapValue cells
 * in an LruCache weighed in kilobytes, and disk holds each entry as two values: index 0 for the
 * compressed image and index 1 for optional extra bytes. A memory entry evicted for space survives
 * as a weak reference if it holds a single live cell. Ids can also be grouped by a lifecycle code
 * for bulk eviction, or pointed at other ids through an alias map. The lock is static and shared
 * by every instance, and disk failures are printed and reported as null or false.
 */
package com.sysatro.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.SparseArray;

import com.sysatro.cache.DiskCache.DiskCacheEditor;
import com.sysatro.cache.DiskCache.DiskCacheSnapshot;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ImageCache {
	/**
	 * 内存缓存惰性委托对应的属性引用
	 */
	static final KProperty[] delegatedProperties = { (KProperty) Reflection.property1( new PropertyReference1Impl( Reflection.getOrCreateKotlinClass( ImageCache.class ), "mLruCache", "getMLruCache()Landroid/util/LruCache;" ) ) };
	@NotNull
	public static final Companion Companion = new Companion( null );
	/**
	 * 内存缓存 LruCache - 以 md5 后的 id 为键保存
	 */
	@NotNull
	private final Lazy lazyMemoryCache;
	
	/**
	 * The first call runs the factory built in the constructor, so the memory limit is computed
	 * from the heap size at first use, not at construction.
	 */
	private final LruCache<String, List<BitmapValue>> getMemoryCache(){
		return( (LruCache) lazyMemoryCache.getValue() );
	}
	/**
	 * Used as backup for memory LruCache()
	 */
	@NotNull
	private HashMap<String, WeakReference<BitmapValue>> weakReferences = new HashMap();
	/**
	 * 指定一个生命周期id, 在这个生命周期中生成的所有图片id都总将保存在这个列表中，以方便回收。
	 */
	private SparseArray<List<String>> lifeHashIds = new SparseArray();
	/**
	 * diskId -> diskId mapping
	 */
	private final HashMap<String, String> aliasMap;
	/**
	 * 磁盘缓存
	 */
    @Nullable
	private DiskCache diskCache = null;
	/**
	 * 同步锁
	 */
	@NotNull
	private static final Object mLock = new Object();
	/**
	 * 创建一个缓存器管理对象，必须指定磁盘缓存文件夹。
	 *
	 * @param maxDiskSize 本地磁盘最大缓存大小
	 * @param saveDir    图片磁盘缓存的文件夹
	 */
	public ImageCache( @NotNull File saveDir, long maxDiskSize ){
		Intrinsics.checkParameterIsNotNull( saveDir, "saveDir" );
		this.lazyMemoryCache = LazyKt.lazy( new Function0<Object>() {
			public Object invoke(){
				return( this.createLruCache() );
			}

			@NotNull
			final LruCache createLruCache(){
				// Example: a 256 MB heap gives 262144 KB, so the cache holds at most 26214 KB of
				// bitmaps.
				int maxMem = (int) ( Runtime.getRuntime().maxMemory() / 1024 );
				/* 内存缓存最多占用最大堆内存的 1/10（单位 KB） */
				int maxLruPerm = maxMem / 10;
				return( new LruCache( maxLruPerm ) {
					@Override
					public void entryRemoved( boolean evicted, Object key, Object oldValue, Object newValue ){
						// LruCache calls this after every removal; the typed helper does the
						// actual work.
						onEntryEvicted( evicted, (String) key, (List) oldValue, (List) newValue );
					}

					@Override
					protected int sizeOf( Object key, Object value ){
						return( weigh( (String) key, (List) value ) );
					}

					/**
					 * 如果一个 key 因容量不足被移除，且其值只有一个未回收的单元，那么将该单元放入弱引用中。
					 *
					 * @param evicted  evicted=true 表示该LruCache的容量不足而将该 key(id) 移除了
					 * @param key      键
					 * @param oldValue 原先的值（一般情况下为要移除的数据）
					 * @param newValue 新的值
					 */
					protected void onEntryEvicted( boolean evicted, @NotNull String key, @Nullable List oldValue, @Nullable List newValue ){
						Intrinsics.checkParameterIsNotNull( key, "key" );
						// Calls to remove, and replacements by put, arrive with evicted false and
						// are ignored; only evictions, including those made by evictAll, can feed
						// the weak map.
						if( !evicted || oldValue == null )
							return;
						// Lists of several cells, or a single recycled cell, are dropped without a
						// weak fallback.
						if( oldValue.size() != 1 || ((BitmapValue) oldValue.get( 0 )).isRecycled() )
							return;
						ImageCache.this.weakReferences.put( key, new WeakReference<>( (BitmapValue) oldValue.get( 0 ) ) );
					}

					protected int weigh( @NotNull String key, @NotNull List<BitmapValue> value ){
						Intrinsics.checkParameterIsNotNull( key, "key" );
						Intrinsics.checkParameterIsNotNull( value, "value" );
						int w = 0;
						for( BitmapValue item : value ) {
							w += item.size();
						}
						// Integer division in KB: a cell list of 2047 bytes weighs 1, and one
						// under 1024 bytes weighs 0 and does not count toward the limit.
						return( w / 1024 );
					}
				} );
			}
		} );
		this.aliasMap = new HashMap();
		try {
			if( !saveDir.exists() ){
				saveDir.mkdirs();
			}
			// Opened with two values per entry, which the disk methods below address as index 0
			// and index 1.
			this.diskCache = DiskCache.open( saveDir, 1, 2, maxDiskSize );
		}catch( IOException e ){
			e.printStackTrace();
		}
	}
	/**
	 * 根据相应生命周期HashCode清除其缓存，为 0 时清除全部缓存
	 *
	 * @param lifeHashCode 当前生命周期的HashCode
	 */
	public final void evictByLifeHashCode( int lifeHashCode ){
		synchronized( mLock ) {
			try {
				// Zero clears all memory-side state, including aliases, but leaves the disk cache
				// untouched.
				if( lifeHashCode == 0 ){
					if( this.getMemoryCache().size() > 0 ){
						this.getMemoryCache().evictAll();
					}
					// Cleared after evictAll, since LruCache reports evictAll removals as
					// evictions and onEntryEvicted would just have refilled this map.
					this.weakReferences.clear();
					this.lifeHashIds.clear();
					this.aliasMap.clear();
				}else {
					// Only ids recorded by putMemory under this code are removed; aliases pointing
					// at them stay until resolveCells finds them stale.
					List ids = this.lifeHashIds.get( lifeHashCode );
					if( ids != null ){
						Iterator iterator = ids.iterator();
						while( iterator.hasNext() ) {
							String id = (String) iterator.next();
							this.getMemoryCache().remove( id );
							this.weakReferences.remove( id );
						}
						this.lifeHashIds.remove( lifeHashCode );
					}
				}
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 添加别名。
	 *
	 * @param newId   新别名
	 * @param existId 存在于缓存中的ID
	 * @data 根据对象唯一id存在的缓存来判断是否添加到别名，如果否直接返回，如果有则添加
	 */
	public final void addAlias( @NotNull  String newId, @NotNull  String existId ) {
		Intrinsics.checkParameterIsNotNull( newId, "newId" );
		Intrinsics.checkParameterIsNotNull( existId, "existId" );
		String existKey = this.toDiskKey( existId );
		// The alias is recorded only when existId resolves in memory, either as a live LruCache
		// entry or through a weak reference; existId is looked up directly, so aliases do not
		// chain.
		if( ( this.getCellsById( existKey) ) != null){
			synchronized( this.aliasMap ){
				this.aliasMap.put( this.toDiskKey( newId ), existKey );
			}
		}
	}
	
	public final void putCell(@NotNull String id, int lifeHashCode, @NotNull BitmapValue cacheCell) {
		Intrinsics.checkParameterIsNotNull(id, "id");
		Intrinsics.checkParameterIsNotNull(cacheCell, "cacheCell");
		// Goes through putMemory, so an id already in the LruCache keeps its old cells and this
		// cell is dropped.
		this.putMemory(this.toDiskKey(id), lifeHashCode, cacheCell);
	}
	
	@Nullable
	public final BitmapValue getCell(@NotNull String id) {
		Intrinsics.checkParameterIsNotNull(id, "id");
		// Aliases are followed first, and only the first cell of the returned copy is handed back.
		List<BitmapValue> cells = this.resolveCells(this.toDiskKey(id));
		return ((cells != null && !cells.isEmpty()) ? cells.get(0) : null);
	}
	
	
	/**
	 * 保存图片到内存缓存中
	 * @param md5Id md5 后的 id
	 * @param lifeHashCode 生命周期hashcode
	 */
	private final void putMemory( String md5Id, int lifeHashCode, BitmapValue... cells ) {
		synchronized(mLock) {
			//放置缓存
			if (this.getMemoryCache().get( md5Id ) ==  null) {
				this.getMemoryCache().put( md5Id, ArraysKt.asList( cells ) );
				//如果生命周期码不存在那么就不管了
				if (lifeHashCode != 0) {
					List ids = this.lifeHashIds.get( lifeHashCode );
					if (ids == null) {
						// The factory creates the list and registers it in lifeHashIds in one
						// step, so the add below lands in the stored list.
						Function0 idListFactory = new Function0<Object>() {
							public Object invoke() {
								return this.createIdList();
							}
							
							@NotNull
							final ArrayList createIdList() {
								ArrayList list = new ArrayList();
								lifeHashIds.put( lifeHashCode, list );
								return list;
							}
							
						};
						ids = (List) idListFactory.invoke();
					}
					// An id put again after eviction is appended again; evictByLifeHashCode
					// removes duplicates harmlessly.
					ids.add( md5Id );
				}
			}
		}
	}
	
	@Nullable
	private final List<BitmapValue> resolveCells(String diskKey){
		List<BitmapValue> cells = null;
	
		// When an alias exists, its target is the only key tried; the alias's own key is not
		// consulted.
		String realKey = aliasMap.get(diskKey);
		if (realKey != null) {
			cells = this.getCellsById(realKey);
			// A dead target makes the alias stale, so it is dropped and later lookups go straight
			// to diskKey.
			if (cells == null) {
				synchronized(aliasMap){
					aliasMap.remove(diskKey);
				}
			}
		} else {
			cells = this.getCellsById(diskKey);
		}
		
		return cells;
	}
	
	@Nullable
	private final List<BitmapValue> getCellsById( String md5Id ){
		// An empty list, or one holding any recycled cell, counts as a miss; the recycled case
		// also evicts the entry from the LruCache.
		List cells = this.getMemoryCache().get(md5Id);
		if( cells != null ){
			cells = !cells.isEmpty() ? cells : null;
			if( (cells != null) ) {
				boolean hasRecycled = false;
			
				/* 任一位图已回收时，移除整条内存缓存 */
				Iterator iterator = cells.iterator();
				while(iterator.hasNext()) {
					if( ( ( (BitmapValue) iterator.next() ).isRecycled() ) ) {
						this.getMemoryCache().remove( md5Id );
						hasRecycled = true;
						break;
					}
				}
				cells = hasRecycled ? null : cells;
			}
		}else {
			cells = null;
		}
		if (cells != null){
			// Returns a copy, so callers cannot change the list stored in the cache.
			return( new ArrayList<>( cells ) );
		}else {
			// On an LruCache miss, fall back to a weak reference left by a capacity eviction.
			WeakReference<BitmapValue> ref;
			synchronized( mLock ) {
				ref = this.weakReferences.get(md5Id);
			}
			if( ref != null ){
				List<BitmapValue> result = null;
				
				BitmapValue cell = ref.get();
				if (cell != null) {
					// A live, unrecycled cell is returned alone in a new list; it is not put back
					// into the LruCache.
					if (!cell.isRecycled()) {
						ArrayList<BitmapValue> list = CollectionsKt.arrayListOf(new BitmapValue[]{cell});
						return(list);
					}
					cell = null;
				}
				
				if (cell == null) {
					// A cleared or recycled reference is removed under the lock, and the lookup
					// reports a miss.
					Function0 removeEntry = new Function0<Object>() {
						public Object invoke() {
							return this.removeWeakEntry();
						}
						
						@Nullable
						public final Void removeWeakEntry() {
							synchronized( mLock ) {
								ImageCache.this.weakReferences.remove( md5Id );
							}
							return null;
						}
						
					};
					result = (List) removeEntry.invoke();
				}
				return( result );
			}
		}
		return(null);
	}
	/**
     * 用于获取当前为Id生成的 diskId
	 */
	@Nullable
	private final String toDiskKey(@NotNull String id) {
		// Every method taking an id hashes it here, so memory keys, disk keys and alias entries
		// all share the md5 form.
		return ImageUtils.INSTANCE.md5(id);
	}
	/*----------------------------------硬盘缓存控制------------------------------*/
	
	public final boolean hasDiskEntry(@NotNull String id) {
		Intrinsics.checkParameterIsNotNull(id, "id");
		// True when value 0 of the entry reads as a non-empty string; a missing entry or a read
		// error gives false.
		return TextUtils.isEmpty(this.getDiskString(id)) ^ true;
	}
	
	/**
	 * 根据ID获取文件的数据流
	 * @param id uniqueId
	 * @return [InputStream] 如果没有，则返回 [null]
	 */
	@Nullable
	public final InputStream getDiskStream( @NotNull String id, int expirySeconds  ) {
		Intrinsics.checkParameterIsNotNull( id, "id" );
		InputStream inputStream = null;
		DiskCache diskCache = this.diskCache;
		if (diskCache != null ){
			try {
				//磁盘键
				String diskKey = this.toDiskKey( id );
				//获取缓存快照
				DiskCacheSnapshot snapshot = diskCache.get( diskKey );
				if( snapshot != null ){
					// A non-negative expiry is reset on each successful read; negative values
					// leave it as it was.
					if( expirySeconds >= 0 ) {
						/* 设置过期时间 */
						diskCache.setExpiry( diskKey, TimeUnit.SECONDS.toMillis( (long) expirySeconds ) );
					}
					// This method does not close the stream it returns.
					inputStream = snapshot.getInputStream( 0 );
				}
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
		return( inputStream );
	}
	
	/**
	 * Path of the file that holds the cached image of this id, or null when it is not on disk.
	 */
	@Nullable
	public final String getFilePath( @NotNull String id ){
		DiskCache diskCache = this.diskCache;
		if( diskCache != null ){
			try {
				DiskCacheSnapshot snapshot = diskCache.get( this.toDiskKey( id ) );
				if( snapshot != null ){
					// Value 0 is the compressed image written by writeBitmap.
					return snapshot.getFile( 0 ).getAbsolutePath();
				}
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 根据ID获取缓存的字符串
	 *
	 * @param id Unique ID.
	 * @return [String] 如果没有，则返回 [null]
	 */
	@Nullable
	public final String getDiskString( @NotNull String id ){
		Intrinsics.checkParameterIsNotNull( id, "id" );
		DiskCache diskCache = this.diskCache;
		String result = null;
		if( diskCache !=  null ){
			try {
				// Reads value 0, the image slot, as a string.
				result = diskCache.getString( this.toDiskKey( id ), 0 );
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
		return( result );
	}
	
	/**
	 * 根据ID获取文件的数据流
	 *
	 * @param id  Unique ID.
	 * @return [ByteArray] 如果没有，则返回 null
	 */
	@Nullable
	public final byte[] getDiskBytes( @NotNull String id, int expirySeconds ){
		Intrinsics.checkParameterIsNotNull( id, "id" );
		DiskCache diskCache = this.diskCache;
		byte[] bytes = null;
		if( diskCache != null ){
			bytes = (byte[]) null;
			BufferedSource source = null;
			try {
				
				String diskKey = this.toDiskKey( id );
				DiskCacheSnapshot snapshot = diskCache.get( diskKey );
				if( snapshot != null ){
					if( expirySeconds >= 0 ){
						diskCache.setExpiry( diskKey, TimeUnit.SECONDS.toMillis( (long) expirySeconds ) );
					}
					// Reads value 1, the extra bytes stored beside the image, not the image
					// itself.
					InputStream inputStream = snapshot.getInputStream( 1 );
					if( inputStream != null ){
						source = Okio.buffer( Okio.source( inputStream ) );
						if( source != null ){
							bytes = source.readByteArray();
						}
					}
				}
			}catch( Exception e ){
				e.printStackTrace();
			}finally {
				// Runs in every case, including when no snapshot was found and source is still
				// null.
				Util.closeQuietly( source );
			}
		}
		return( bytes );
	}
	
	/**
	 * 创建一个要写入硬盘中的数据编辑器。
	 *
	 * @param id Unique ID.
	 * @return 编辑器，如果没有，则返回 null
	 */
	@Nullable
	public final DiskCacheEditor getDiskSnapshot( @NotNull String id, int expirySeconds ){
		Intrinsics.checkParameterIsNotNull( id, "id" );
		DiskCache diskCache = this.diskCache;
		DiskCacheEditor result = null;
		if (diskCache != null) {
			try {
				String realKey = this.toDiskKey(id);
				// If edit returns null or throws, null is returned and the expiry is left alone;
				// otherwise the expiry is set before the editor reaches the caller.
				DiskCacheEditor editor = diskCache.edit(realKey );
				if (editor != null) {
					if (expirySeconds >= 0) {
						diskCache.setExpiry( realKey, TimeUnit.SECONDS.toMillis( (long) expirySeconds ) );
					}
					result = editor;
				}
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
		return( result );
	}
	
	public final void flushDisk() {
		DiskCache diskCache = this.diskCache;
		if (diskCache != null) {
			try {
				diskCache.flush();
			}catch( Exception e ){
				e.printStackTrace() ;
			}
		}
	}
	
	public final boolean putBitmap(@NotNull String id, @NotNull Bitmap bitmap) {
		Intrinsics.checkParameterIsNotNull(id, "id");
		Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
		// Writes PNG with no extra bytes; mask 16 makes writeBitmapDefault pass expiry -1, so the
		// entry's expiry is left unchanged.
		return writeBitmapDefault( this, id, bitmap, Bitmap.CompressFormat.PNG, (byte[]) null, 0, 16, (Object) null );
	}
	
	/**
	 * @param bitmap 为 null 时删除对应的磁盘缓存
	 * @param expirySeconds Specifies the cache expiration time. Negative values leave it unchanged.
	 */
	public final boolean writeBitmap( @NotNull String id, @Nullable Bitmap bitmap, @NotNull Bitmap.CompressFormat format, @Nullable byte[] extraBytes, int expirySeconds ){
		Intrinsics.checkParameterIsNotNull( id, "id" );
		Intrinsics.checkParameterIsNotNull( format, "format" );
		DiskCache diskCache = this.diskCache;
		if( diskCache != null ){
			BufferedOutputStream cacheStream = null;
			BufferedSink extraSink = null;
			DiskCacheEditor editor = null;
			try {
				String realKey = this.toDiskKey( id );
				// The result of remove is not checked, so deleting an absent id also reports true.
				if( bitmap == null ){
					diskCache.remove( realKey );
					return( true );
				}
				
				editor = diskCache.edit( realKey );
				if( editor == null ){
					return( false );
				}
				
				cacheStream = new BufferedOutputStream( editor.newOutputStream( 0 ) );
				// Quality 100 is the highest setting; lossless formats such as PNG ignore it.
				bitmap.compress( format, 100, cacheStream );
				cacheStream.flush();
				if( extraBytes != null && extraBytes.length != 0 ){
					extraSink = Okio.buffer( Okio.sink( editor.newOutputStream( 1 ) ) );
					if( extraSink != null ){
						extraSink.write( extraBytes );
						extraSink.flush();
					}
				}
				// Commit comes before the expiry is set so the expiry applies to the published
				// entry. If an exception occurs before commit, the editor is aborted.
				editor.commit();
				// Cleared once committed, so the catch block below never aborts a published entry.
				editor = null;
				diskCache.flush();
				if( expirySeconds >= 0 ){
					diskCache.setExpiry( realKey, TimeUnit.SECONDS.toMillis( (long) expirySeconds ) );
				}
				return( true );
			}catch( Exception e ){
				e.printStackTrace();
				if( editor != null ){
					try {
						editor.abort();
					}catch( Exception ignored ){
					}
				}
			}finally {
				// Both streams close here whether or not the write succeeded; null ones are
				// skipped.
				Util.closeQuietly( cacheStream );
				Util.closeQuietly( extraSink );
			}
		}
		
		return( false );
	}
	
	/**
	 * mask 的 0x10 位置位时使用默认的过期时间 -1
	 */
	 public static boolean writeBitmapDefault(ImageCache imageCache, String id, Bitmap bitmap, Bitmap.CompressFormat format, byte[] extraBytes, int expirySeconds, int mask, Object marker) {
	      // Bit 16 replaces the passed expiry with -1, whatever its value; otherwise the expiry is
	      // used as given.
	      if((mask & 16) != 0) {
	         expirySeconds = -1;
	      }
		
	      return imageCache.writeBitmap(id, bitmap, format, extraBytes, expirySeconds);
	   }
	
	public static final class Companion {
		private Companion(){
		}
		
		public Companion( DefaultConstructorMarker constructorMarker ){
			this();
		}
	}
}
