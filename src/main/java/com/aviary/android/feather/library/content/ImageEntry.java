/*
 * Carries one image record's media columns, filled either from a MediaStore images cursor or
 * through setters, and turned back into ContentValues for an insert or update. The no-arg
 * constructor sets defaults (current time for both dates, empty strings, JPEG mime) that load
 * keeps for any column the cursor lacks. Id, size and bucket id start at -1, meaning unknown; id
 * and the bucket fields can only come from load. print logs most fields, and generateContentValues
 * writes a subset of them.
 */
package com.aviary.android.feather.library.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.provider.MediaStore.Images.ImageColumns;

import com.aviary.android.feather.library.log.LoggerFactory;

public class ImageEntry {
	/**
	 * -1 marks an entry not read from a cursor; no setter changes it.
	 */
	private long		_id			= -1;
	private long		_bucket_id	= -1;
	private long		_size		= -1;
	private int			_orientation;
	private String		_mimeType;
	private long		_date_added;
	private long		_date_taken;
	private String		_bucket_name;
	private String		_data;
	private String		_description;
	private String		_title;
	/**
	 * Null unless load found both coordinate columns or setLocation was called.
	 */
	private Location	_location;
	
	public ImageEntry() {
		// Both dates default to wall-clock milliseconds; load overwrites them with the cursor's
		// raw values when those columns exist.
		_date_added = System.currentTimeMillis();
		_date_taken = System.currentTimeMillis();
		_description = "";
		_title		= "";
		_size		= -1;
		_orientation = 0;
		_mimeType = "image/jpeg";
	}
	
	/**
	 * Reads each known column only if the cursor's projection includes it, since getColumnIndex
	 * gives -1 otherwise, so a narrow query leaves the other fields at their current values. The
	 * cursor must already be positioned on a row.
	 */
	public void load( Cursor cursor ) {
		int idx_id = cursor.getColumnIndex( ImageColumns._ID );
		int idx_data = cursor.getColumnIndex( ImageColumns.DATA );
		int idx_date_added = cursor.getColumnIndex( ImageColumns.DATE_ADDED );
		int idx_date_taken = cursor.getColumnIndex( ImageColumns.DATE_TAKEN );
		int idx_description = cursor.getColumnIndex( ImageColumns.DESCRIPTION );
		int idx_title = cursor.getColumnIndex( ImageColumns.TITLE );
		int idx_size = cursor.getColumnIndex( ImageColumns.SIZE );
		int idx_orientation = cursor.getColumnIndex( ImageColumns.ORIENTATION );
		int idx_mime_type = cursor.getColumnIndex( ImageColumns.MIME_TYPE );
		
		int idx_loc_lat = cursor.getColumnIndex( ImageColumns.LATITUDE );
		int idx_loc_lon = cursor.getColumnIndex( ImageColumns.LONGITUDE );
		
		int idx_bucket_id = cursor.getColumnIndex( ImageColumns.BUCKET_ID );
		int idx_bucket_name = cursor.getColumnIndex( ImageColumns.BUCKET_DISPLAY_NAME );
		
		if( idx_id >= 0 ) _id = cursor.getLong( idx_id );
		if( idx_data >= 0 ) _data = cursor.getString( idx_data );
		if( idx_date_added >= 0 ) _date_added = cursor.getLong( idx_date_added );
		if( idx_date_taken >= 0 ) _date_taken = cursor.getLong( idx_date_taken );
		if( idx_description >= 0 ) _description = cursor.getString( idx_description );
		if( idx_size >= 0 ) _size = cursor.getLong( idx_size );
		if( idx_orientation >= 0 ) _orientation = cursor.getInt( idx_orientation );
		if( idx_mime_type >= 0 ) _mimeType = cursor.getString( idx_mime_type );
		if( idx_title >= 0 ) _title = cursor.getString( idx_title );
		
		if( idx_bucket_id >= 0 ) _bucket_id = cursor.getLong( idx_bucket_id );		
		if( idx_bucket_name >= 0 ) _bucket_name = cursor.getString( idx_bucket_name );
		 
		// A location is built only when both coordinate columns are in the projection; with just
		// one of them, the previous location stays.
		if( idx_loc_lat >= 0 && idx_loc_lon >= 0 ) {
			double lat = cursor.getDouble( idx_loc_lat );
			double lon = cursor.getDouble( idx_loc_lon );
			
			// Location needs a provider name, and an empty one is passed here.
			_location = new Location( "" );
			_location.setLatitude( lat );
			_location.setLongitude( lon );
		}
	}	
	
	// setters
	
	public void setData( String value ) {
		_data = value;
	}
	
	public void setDescription( String value ) {
		_description = value;
	}
	
	public void setTitle( String value ) {
		_title = value;
	}
	
	public void setSize( long value ) {
		_size = value;
	}
	
	public void setOrientation( int value ) {
		_orientation = value;
	}
	
	public void setMimeType( String value ) {
		_mimeType = value;
	}
	
	public void setLocation( Location value ) {
		_location = value;
	}
	
	public void setDateAdded( long value ) {
		_date_added = value;
	}
	
	public void setDateTaken( long value ) {
		_date_taken = value;
	}
	
	// getters
	
	public long getId() {
		return _id;
	}
	
	public String getData() {
		return _data;
	}
	
	public String getDescription() {
		return _description;
	}
	
	public String getTitle() {
		return _title;
	}
	
	public long getSize() {
		return _size;
	}
	
	public int getOrientation() {
		return _orientation;
	}
	
	public String getMimeType() {
		return _mimeType;
	}
	
	public Location getLocation() {
		return _location;
	}
	
	public long getDateAdded() {
		return _date_added;
	}
	
	public long getDateTaken() {
		return _date_taken;
	}
	
	public long getBucketId() {
		return _bucket_id;
	}
	
	public String getBucketDisplayName() {
		return _bucket_name;
	}
	
	/**
	 * Writes one line per field except location, through the given logger.
	 */
	public void print( LoggerFactory.Logger log ) {
		log.log( "_id: " + this._id );
		log.log( "title: " + this._title );
		log.log( "time added: " + this._date_added );
		log.log( "time taken: " + this._date_taken );
		log.log( "data: " + this._data );
		log.log( "mime: " + this._mimeType );
		log.log( "description: " + this._description );
		log.log( "orientation: " + this._orientation );
		log.log( "size: " + this._size );
		log.log( "bucket id: " + this._bucket_id );
		log.log( "bucket name: " + this._bucket_name );
	}
	
	/**
	 * Builds values for title, description, orientation, both dates and mime type; id, data path,
	 * size and bucket fields are never written. Latitude and longitude are added only when a
	 * location is set, so a null location leaves any stored coordinates untouched on update.
	 */
	public ContentValues generateContentValues() {
		ContentValues cv = new ContentValues();
		
		cv.put( ImageColumns.TITLE, this._title );
		cv.put( ImageColumns.DESCRIPTION, this._description );
		cv.put( ImageColumns.ORIENTATION, this._orientation );
		cv.put( ImageColumns.DATE_ADDED, this._date_added );
		cv.put( ImageColumns.DATE_TAKEN, this._date_taken );
		cv.put( ImageColumns.MIME_TYPE, this._mimeType );
		
		if( this._location != null ) {
			cv.put( ImageColumns.LATITUDE, this._location.getLatitude() );
			cv.put( ImageColumns.LONGITUDE, this._location.getLongitude() );
		}
		
		return cv;
	}
}
